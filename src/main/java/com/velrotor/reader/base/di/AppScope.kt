/*
 * Dagger scope annotation: scoped bindings are created once per component carrying it.
 */
package com.velrotor.reader.base.di

import javax.inject.Scope

import kotlin.annotation.AnnotationRetention

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class AppScope
