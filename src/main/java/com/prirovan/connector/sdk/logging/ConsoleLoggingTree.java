/*
 * Sends log calls to LogCat while logging is enabled, once for each target that accepts console
 * output at the given priority. The tag is rebuilt from the call stack, and the tag passed in is
 * ignored.
 */
package com.prirovan.connector.sdk.logging;

import com.prirovan.connector.sdk.model.C1LogSettings;
import com.prirovan.connector.sdk.model.C1LogTarget;

import timber.log.Timber;

/**
 * Custom Timber DebugTree writing to LogCat.
 */

public class ConsoleLoggingTree extends Timber.DebugTree {

    private C1LogSettings logSettings;

    public ConsoleLoggingTree(C1LogSettings logSettings) {
        this.logSettings = logSettings;
    }

    private String getCallerTag() {
        StackTraceElement[] stacktrace = new Throwable().getStackTrace();

        // The caller of the logging call sits at a fixed depth below the logging frames
        if (stacktrace.length <= 7) {
            throw new IllegalStateException("Synthetic stacktrace didn't have enough elements: are you using proguard?");
        }

        return createStackElementTag(stacktrace[7]);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConsoleLoggingTree;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (!logSettings.isEnabled()) {
            return;
        }

        // Two matching console targets print the same message twice; with no matching target
        // nothing is printed.
        for(C1LogTarget target: logSettings.getTargets()){
            if (target.isValidLogCriteria(C1LogTarget.C1LogType.CONSOLE, priority)) {
                super.log(priority, getCallerTag(), message, t);
            }
        }
    }
}
