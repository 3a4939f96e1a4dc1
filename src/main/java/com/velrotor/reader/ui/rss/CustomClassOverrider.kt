/*
 * Keeps an optional, process-wide replacement class for RssCardHelper and builds helpers from it.
 * registerRssCardHelper stores the class after checking that it extends RssCardHelper.
 * getRssCardHelper then creates a new instance of it by reflection on each call, or a plain
 * RssCardHelper when none is stored. unregisterRssCardHelper clears the stored class.
 */
package com.velrotor.reader.ui.rss

import androidx.annotation.VisibleForTesting
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.ui.RssCardHelper
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder

object CustomClassOverrider {

    private var registeredRssCardHelperClass: Class<RssCardHelper<RssCardViewHolder>>? = null

    fun getRssCardHelper(baseActivity: BaseActivity): RssCardHelper<RssCardViewHolder> {
        val customRssCardHelperClass = registeredRssCardHelperClass
        if (customRssCardHelperClass != null) {
            // The registered class needs a public constructor that takes exactly a BaseActivity,
            // or getConstructor throws NoSuchMethodException.
            val constructor = customRssCardHelperClass.getConstructor(BaseActivity::class.java)
            return constructor.newInstance(baseActivity) as RssCardHelper<RssCardViewHolder>
        }
        return RssCardHelper(baseActivity)
    }

    fun <U : RssCardViewHolder, T : RssCardHelper<U>> registerRssCardHelper(customRssCardHelper: Class<T>) {
        // A class that does not extend RssCardHelper is rejected with IllegalStateException, and
        // the stored class is left as it was.
        if (!RssCardHelper::class.java.isAssignableFrom(customRssCardHelper)) {
            throw IllegalStateException("The custom RssCardHelperClass you're using doesn't extend from RssCardHelper")
        }

        RssCardHelper::class.java.isInstance(customRssCardHelper)

        @Suppress("UNCHECKED_CAST")
        registeredRssCardHelperClass = customRssCardHelper as Class<RssCardHelper<RssCardViewHolder>>
    }

    @VisibleForTesting
    fun unregisterRssCardHelper() {
        registeredRssCardHelperClass = null
    }

}
