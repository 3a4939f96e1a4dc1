package com.velrotor.reader

import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.ui.c1.C1Application
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment

/**
 * The app under test, as the manifest names it (C1Application): each test's application builds the app's graph and
 * database anew and forgets an open still waiting from an earlier test (the app keeps them in singletons, one
 * application a process). Its external files are in this test's folder from the start: Robolectric fixes that folder
 * when it is first asked, and work an earlier test left running may ask between two tests.
 */
class TestApplication : C1Application() {

    override fun onCreate() {
        ShadowEnvironment.setExternalStoragePublicDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("external-files"))
        for (singleton in listOf(CoreComponentWrapper::class.java, GenericComponentWrapper::class.java)) {
            // Cleared before super.onCreate, so the app's own start builds them anew for this
            // test.
            singleton.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        // The earlier test's database is closed before it is forgotten, so its connection doesn't
        // stay open.
        DatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }
            .also { (it.get(null) as DatabaseHelper?)?.close() }.set(null, null)
        // Cancelled, not only dropped, so an earlier open can't finish inside this test's app.
        OpenOrStartDownloadTask.job?.cancel()
        OpenOrStartDownloadTask.job = null
        super.onCreate()
    }
}
