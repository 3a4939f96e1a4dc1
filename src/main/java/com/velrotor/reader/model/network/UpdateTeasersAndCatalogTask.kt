/*
 * Checks whether a catalog's stored teaser version is behind the provisional item's content
 * version and, if it is, asks the teaser repository for a newer one. When the repository reports a
 * newer version and the stored catalog has full content, blank pages may be removed, and then the
 * catalog content is wiped and downloaded again with its bookmarks kept. checkForUpdates returns a
 * Single carrying a bit mask in which the value 2 marks updated teaser data. It sleeps the calling
 * thread before building the Single, so it belongs off the main thread.
 */
package com.velrotor.reader.model.network

import androidx.annotation.WorkerThread

import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.AbstractCatalogData
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.base.utils.ArticleDataHolder
import com.velrotor.reader.base.utils.Logging

import io.reactivex.Single

/**
 * Task responsible for updating teasers and possibly all data for a catalog
 */
class UpdateTeasersAndCatalogTask(
    private val provisionalItem: ProvisionalItem,
    private val teaserRepository: TeaserRepository
) {
    /**
     * Resolved on first access, so creating the task does not touch the database helper.
     */
    private val databaseLazy = lazy { DatabaseHelper.getDatabaseHelper() }
    private val database
        get() = databaseLazy.value

    @WorkerThread
    private fun removeBlankPages(catalog: Catalog) {
        // Blank pages are only deleted when all files of the catalog exist
        if (catalog.checkAllFilesExist() && catalog.deletePotentialBlankPages()) {
            Logging.debug(this, "Some blank pages removed")
        }
    }

    @WorkerThread
    private fun resetCatalog(catalog: Catalog) {
        // Bookmarks of this catalog are read before the content is deleted; reading them
        // afterwards would find none to restore.
        val bookmarked = database.getBookmarkedArticles().filter { it.customer == catalog.customer && it.catalogNumber == catalog.catalog }
        DatabaseHelper.getDatabaseHelper().deleteCatalogContent(catalog)
        DownloadManager().downloadXml(catalog)
        bookmarked.forEach { database.setBookmarked(it, true) } // the bookmarks stay with their articles
        // The shared article cache is cleared only after the content has been replaced.
        ArticleDataHolder.getInstance().clear()
    }

    fun checkForUpdates(): Single<Int> {
        // Only the value 2 is ever ORed in here, so the emitted result is either 0 or 2.
        var dataMask = 0

        val customer = provisionalItem.customer
        val catalogId = provisionalItem.catalog
        val teaserVersion = database.getArticleTeaserVersion(customer, catalogId)

        // A stored version of 0 returns an empty mask without contacting the repository.
        if (teaserVersion == 0) {
            return Single.just(dataMask)
        }
        val contentVersion = provisionalItem.contentVersion
        // The repository is asked only for a newer content version: content 5 over teaser 4
        // proceeds, while 4, a lower version or null returns 0.
        if (contentVersion == null || contentVersion <= teaserVersion) {
            return Single.just(dataMask)
        }

        Logging.debug(this, "UpdateTeasersTask, catalog=$catalogId")

        try {
            // The catch covers this sleep and building the Single; errors the repository Single
            // emits later reach the subscriber without passing through it.
            Thread.sleep(TEASER_TASK_DELAY.toLong())
            return teaserRepository.checkForTeaserUpdates(customer, catalogId, teaserVersion)
                .map<Int> { newTeaserVersion ->
                    if (newTeaserVersion > teaserVersion) {
                        // Runs when the Single emits, on whatever thread it emits on.
                        val catalog = database.getCatalog(customer, catalogId)
                        if (catalog != null && catalog.partialContent == AbstractCatalogData.PartialContent.Full) {
                            // Blank pages are considered only when the provisional spread version
                            // is newer, and are removed before the reset.
                            if (provisionalItem.spreadVersion > catalog.spreadVersion) {
                                removeBlankPages(catalog)
                            }
                            resetCatalog(catalog)
                        }


                        Logging.debug(this@UpdateTeasersAndCatalogTask, "Teaser data updated from $teaserVersion to $newTeaserVersion")
                        // dataMask is captured by the lambda, so every emission ORs into the same
                        // variable.
                        dataMask = dataMask or 2
                    } else {
                        Logging.debug(this@UpdateTeasersAndCatalogTask, "No new teasers, version=$teaserVersion")
                    }
                    dataMask
                }
        } catch (e: Exception) {
            Logging.log(e, UpdateTeasersAndCatalogTask::class.java)
            return Single.error(e)
        }
    }

    companion object {

        /**
         * Milliseconds, converted to Long for Thread.sleep.
         */
        private const val TEASER_TASK_DELAY = 2000
    }
}
