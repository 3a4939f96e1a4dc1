package com.velrotor.reader

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.lifecycle.ProcessLifecycleOwner
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.utils.VolatileResources
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.template.BuildConfig

/**
 * The reader's application: keeps the context and the resources where the code that is handed neither finds them,
 * builds the app's graph, installs the authentication provider and hears the app come and go.
 */
open class Application : android.app.Application() {

    lateinit var authenticateManager: AuthenticateManager
    private lateinit var refWatcher: RefWatcher

    override fun onCreate() {
        super.onCreate()
        // Set first, so getAppContext and isDebug work for everything created below.
        instance = this
        val resources = VolatileResources(this.resources)
        // getVR reads this holder, so it is filled before the graph is built and the provider is
        // registered.
        ContextHolder.instance = ContextHolder(this).also {
            it.vlResources = resources
            it.appResources = AppResources(this, resources)
        }
        refWatcher = LeakCanary.install(this)
        val component = GenericComponentWrapper.getGenericComponent(this)
        authenticateManager = component.authenticateManager()
        // Runs after authenticateManager is assigned, so an override may use it.
        registerAuthProvider()
        ProcessLifecycleOwner.get().lifecycle.addObserver(component.foregroundBackgroundListener())
    }

    /** A flavor sets its own authentication provider here. */
    open fun registerAuthProvider() {
    }

    companion object {
        /**
         * Assigned in onCreate. Reading it any earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: Application

        @JvmStatic
        fun getAppContext(): Context = instance

        @JvmStatic
        fun getVR(): VolatileResources = ContextHolder.instance.vlResources

        @JvmStatic
        fun getVersionCode(): Int = BuildConfig.VERSION_CODE

        /**
         * Reads the debuggable flag of the installed package, not the build type.
         */
        @JvmStatic
        fun isDebug(): Boolean = instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

        /** Phones get the mobile layouts, tablets the others. */
        @JvmStatic
        fun isMobileEdition(): Boolean = !getVR().getBoolean(R.bool.is_tablet)

        /** Watches objects that should be garbage soon (a no-op in release builds). */
        @JvmStatic
        fun getRefWatcher(context: Context): RefWatcher = (context.applicationContext as Application).refWatcher
    }
}
