package com.velrotor.reader

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.core.di.app.GenericScope
import com.velrotor.reader.utilities.ApplicationTrackerHelper
import javax.inject.Inject

/**
 * Hears the app come to the foreground and leave it (the process lifecycle) and tells the trackers.
 */
@GenericScope
class ForegroundBackgroundListener @Inject constructor() : LifecycleObserver {

    /**
     * Fires when the app's first screen starts, if this listener is registered on the process
     * lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        ApplicationTrackerHelper.getInstance().applicationStarted(AbstractTracker.StartingMethods.User)
    }

    /**
     * Fires after the app's last screen stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        ApplicationTrackerHelper.getInstance().applicationStopped()
    }
}
