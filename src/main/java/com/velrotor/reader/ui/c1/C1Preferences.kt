/*
 * Exposes C1 identity, session, tracking and login values as read-write properties kept in the
 * preferences store named c1_preferences_shard_pred, with an empty string as the default for each
 * text value and 0L for the last login.
 */
package com.velrotor.reader.ui.c1

import android.content.Context
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.Preferences

class C1Preferences private constructor (context: Context) : Preferences (context, "c1_preferences_shard_pred")
{

    var c1SsoId by key("c1_sso_id", "")
    var c1GlobalSessionId by key("c1_globalSessionId", "")
    var c1SessionServiceId by key("c1_sessionServiceId", "")
    var c1TrackingId by key("c1_tracking_id", "")
    var c1TempGlobalSessionId by key("tempGlobalSession", "")
    var c1Email by key("c1_email", "")
    var c1Pw by key("c1_pw", "")
    var c1LastLogin by key("c1LastLogin", 0L)

    companion object
    {
        // Builds a new wrapper on each call rather than caching one, using the context held by
        // ContextHolder.
        fun instance(): C1Preferences
        {
            return C1Preferences(ContextHolder.instance.context)
        }
    }
}
