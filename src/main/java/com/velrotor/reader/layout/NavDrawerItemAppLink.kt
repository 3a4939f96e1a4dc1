/*
 * A nav drawer entry that opens another installed application named by applicationId and then
 * records a screen opening; with applicationId null, a click does nothing.
 */
package com.velrotor.reader.layout

import android.content.Context
import android.util.AttributeSet

import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.utilities.ApplicationUtility

open class NavDrawerItemAppLink(context: Context, attrs: AttributeSet): NavDrawerItemLayout(context, attrs) {

    var applicationId: String? = null
    var tracking: String? = null

    public override fun startActivity() {
        applicationId?.let {
            ApplicationUtility.openExternalApplication(mActivity, it)
            trackScreen()
        }
    }

    fun trackScreen() {
        // The tracking name wins; only when it is null does mTitle get used, and a null or empty
        // title records nothing.
        tracking?.let { TrackingUtilities.trackScreenOpening(it) }
                ?: kotlin.run {
                    if (mTitle?.length ?: 0 > 0) {
                        TrackingUtilities.trackScreenOpening(mTitle)
                    }
                }
    }
}
