/*
 * A runtime-retained javax.inject scope, for bindings sharing one instance within a component.
 */
package com.velrotor.reader.core.di.app

import javax.inject.Scope

import kotlin.annotation.AnnotationRetention

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class GenericScope
