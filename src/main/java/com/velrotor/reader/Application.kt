package com.velrotor.reader

import android.content.Context
import android.content.pm.ApplicationInfo
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.utils.VolatileResources
import com.velrotor.reader.template.BuildConfig

/**
 * The reader's application: keeps the context and the resources where the code that is handed neither finds them.
 */
open class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        val resources = VolatileResources(this.resources)
        ContextHolder.instance = ContextHolder(this).also {
            it.vlResources = resources
            it.appResources = AppResources(this, resources)
        }
    }

    companion object {
        private lateinit var instance: Application

        @JvmStatic
        fun getAppContext(): Context = instance

        @JvmStatic
        fun getVR(): VolatileResources = ContextHolder.instance.vlResources

        @JvmStatic
        fun getVersionCode(): Int = BuildConfig.VERSION_CODE

        @JvmStatic
        fun isDebug(): Boolean = instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

        /** Phones get the mobile layouts, tablets the others. */
        @JvmStatic
        fun isMobileEdition(): Boolean = !getVR().getBoolean(R.bool.is_tablet)
    }
}
