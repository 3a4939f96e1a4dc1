/*
 * Holds one lazily built GenericComponent for the process, created from the CoreComponent that
 * CoreComponentWrapper returns for the application.
 */
package com.velrotor.reader.core.di.app

import android.app.Application
import com.velrotor.reader.base.di.CoreComponentWrapper

class GenericComponentWrapper private constructor() {

    private var component: GenericComponent? = null

    private fun initComponent(app: Application) {
        component = DaggerGenericComponent.builder()
                .coreComponent(CoreComponentWrapper.getCoreComponent(app))
                .build()
    }

    companion object {

        private var instance: GenericComponentWrapper? = null

        fun getGenericComponent(app: Application): GenericComponent = getInstance(app).component!!

        /**
         * The outer check skips the lock once the wrapper exists, and the inner check stops two
         * racing threads from each building a component.
         */
        fun getInstance(app: Application): GenericComponentWrapper {
            if (instance == null) {
                synchronized(GenericComponentWrapper::class) {
                    if (instance == null) {
                        // Only the first caller's Application is used; the arguments of later
                        // calls are ignored.
                        instance = GenericComponentWrapper()
                        instance?.initComponent(app)
                    }
                }
            }
            return instance!!
        }
    }


}
