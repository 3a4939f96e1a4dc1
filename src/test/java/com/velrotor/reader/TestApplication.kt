package com.velrotor.reader

import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.ui.c1.C1Application

/**
 * The app under test, as the manifest names it (C1Application): each test's application builds the app's graph and
 * database anew and forgets an open still waiting from an earlier test (the app keeps them in singletons, one
 * application a process).
 */
class TestApplication : C1Application() {

    override fun onCreate() {
        for (singleton in listOf(CoreComponentWrapper::class.java, GenericComponentWrapper::class.java)) {
            singleton.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        DatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }
            .also { (it.get(null) as DatabaseHelper?)?.close() }.set(null, null)
        OpenOrStartDownloadTask.job?.cancel()
        OpenOrStartDownloadTask.job = null
        super.onCreate()
    }
}
