/*
 * Makes ViewModelFactory the graph's ViewModelProvider.Factory, which CoreComponent exposes
 * through viewModelFactory().
 */
package com.velrotor.reader.base.di.factory

import androidx.lifecycle.ViewModelProvider

import dagger.Binds
import dagger.Module

@Module
internal abstract class ViewModelFactoryModule {

    @Binds
    internal abstract fun bindViewModelFactory(
        factory: ViewModelFactory
    ): ViewModelProvider.Factory
}
