/*
 * Builds the process's single CoreComponent lazily behind a lock and hands it out. The Application
 * passed on the first call is the one bound into the graph, and arguments on later calls are
 * ignored.
 */
package com.velrotor.reader.base.di

import android.app.Application

class CoreComponentWrapper private constructor() {

    private var coreComponent: CoreComponent? = null

    private fun initCoreComponent(application: Application) {
        coreComponent = DaggerCoreComponent.builder()
            .application(application)
            .build()
    }

    companion object {
        private var instance: CoreComponentWrapper? = null
        fun getInstance(app: Application): CoreComponentWrapper {
            // The outer check skips locking once the instance is built. The inner check stops two
            // threads that both saw null from building two graphs.
            if (instance == null) {
                synchronized(CoreComponentWrapper::class) {
                    if (instance == null) {
                        instance = CoreComponentWrapper()
                        instance?.initCoreComponent(app)
                    }
                }
            }
            return instance!!
        }
        fun getCoreComponent(app: Application): CoreComponent {
            return getInstance(app).coreComponent!!
        }
    }
}
