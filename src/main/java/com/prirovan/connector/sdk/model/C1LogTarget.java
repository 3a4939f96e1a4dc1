package com.prirovan.connector.sdk.model;

import android.util.Log;

import com.prirovan.connector.sdk.R;

/**
 * Where log messages of a minimum level go: the console or a file of the current log session.
 */
public class C1LogTarget {

    /**
     * In ascending priority, each tied to the matching android.util.Log constant.
     */
    public enum C1LogLevel {
        VERBOSE(Log.VERBOSE, R.string.log_level_verbose),
        DEBUG(Log.DEBUG, R.string.log_level_debug),
        INFO(Log.INFO, R.string.log_level_info),
        WARN(Log.WARN, R.string.log_level_warn),
        ERROR(Log.ERROR, R.string.log_level_error);

        private final int priority;
        private final int stringRes;

        C1LogLevel(int priority, int stringRes) {
            this.priority = priority;
            this.stringRes = stringRes;
        }

        public int getPriority() {
            return priority;
        }

        public int getStringRes() {
            return stringRes;
        }
    }

    public enum C1LogType {
        CONSOLE(R.string.log_type_console),
        FILE(R.string.log_type_file);

        private final int stringRes;

        C1LogType(int stringRes) {
            this.stringRes = stringRes;
        }

        public int getStringRes() {
            return stringRes;
        }
    }

    private C1LogLevel level;
    private C1LogType type;
    private boolean enabled;
    private String session = "";

    public C1LogTarget(C1LogLevel level, C1LogType type, boolean enabled) {
        this.level = level;
        this.type = type;
        this.enabled = enabled;
    }

    /**
     * @param priority an {@link Log} priority
     * @return whether a message of that priority goes to this target when it is of the given type
     */
    public boolean isValidLogCriteria(C1LogType type, int priority) {
        // The level is a minimum: a WARN target takes WARN, ERROR and Log.ASSERT. A disabled
        // target takes nothing.
        return enabled && this.type == type && priority >= level.getPriority();
    }

    /**
     * @return the name of this target's file in the log directory, one per log session
     */
    public String getFileName() {
        // For example "c1log_<session>_file_debug.json". Before any session is set, the name is
        // "c1log_file_debug.json".
        return "c1log_" + session + type.name().toLowerCase() + "_" + level.name().toLowerCase() + ".json";
    }

    void setSession(String session) {
        // The separator comes with the session, so an unset session leaves no stray "_" in the
        // name. Only this package sets it.
        this.session = session + "_";
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public C1LogType getType() {
        return type;
    }

    public C1LogLevel getLevel() {
        return level;
    }
}
