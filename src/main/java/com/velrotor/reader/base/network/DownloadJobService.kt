/*
 * Runs a daily job that survives reboots and waits for an unmetered network. It takes the first
 * announced issue from the kiosk repository and starts its download when the issue is current or
 * may replace a kept one, and is not fully on the device. onStartJob works on the IO scheduler and
 * reports back through jobFinished. The companion schedules and cancels the job under one fixed
 * id.
 */
package com.velrotor.reader.base.network

import android.app.Application
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.utils.Logging
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The night's automatic download, once a day on an unmetered network: the newest issue of the kiosks' titles, when
 * it is today's or later and not yet downloaded, after the authentication service said yes.
 */
class DownloadJobService : JobService() {

    @Inject
    lateinit var kioskRepository: KioskRepository

    @Inject
    lateinit var authenticateManager: AuthenticateManager

    @Inject
    @JvmField
    var resources: AppResources? = null

    override fun onStartJob(params: JobParameters?): Boolean {
        // Injection has to run before the lateinit fields below are read, or the first access
        // throws.
        CoreComponentWrapper.getCoreComponent(application as Application).inject(this)
        kioskRepository.getProvisionals()
            .subscribeOn(Schedulers.io())
            .subscribe({ provisional ->
                provisional.provisionalItems.firstOrNull()?.let { item ->
                    val catalog = DatabaseHelper.getDatabaseHelper().getCatalog(item.customer, item.catalog)
                    // Example: an issue dated yesterday that cannot replace a kept one is skipped;
                    // one dated today is downloaded unless its catalog exists with every file.
                    if ((DownloadUtil.isLaterThanNow(item) || item.canThisReplaceAnExistingCatalog) && (catalog == null || !catalog.checkAllFilesExist())) {
                        AutoDownloadReceiverKt.startDownload(authenticateManager, item, applicationContext)
                    }
                }
                // Reports the run as done without rescheduling, also when nothing was announced.
                jobFinished(params, false)
            }, {
                Logging.error(this, "Automatic download failed", it)
                // Asks the scheduler to retry this run later, with its back-off.
                jobFinished(params, true)
            })
        // True tells the scheduler the work goes on after this returns, until jobFinished is
        // called.
        return true
    }

    /**
     * Asks for a reschedule whenever the system stops the job before it finished.
     */
    override fun onStopJob(params: JobParameters?): Boolean = true

    companion object {
        /**
         * Scheduling again under this id replaces the pending job, and cancel finds it by the same
         * id.
         */
        private const val JOB_ID = 4242

        fun scheduleAutoDownloadJob(context: Context) {
            context.getSystemService(JobScheduler::class.java).schedule(
                JobInfo.Builder(JOB_ID, ComponentName(context, DownloadJobService::class.java))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                    .setPeriodic(TimeUnit.DAYS.toMillis(1))
                    .setPersisted(true)
                    .build())
        }

        fun cancelAutoDownloadJob(context: Context) {
            context.getSystemService(JobScheduler::class.java).cancel(JOB_ID)
        }
    }
}
