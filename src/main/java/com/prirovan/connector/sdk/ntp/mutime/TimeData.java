/*
 * An immutable pair of offsets from which MuTime derives the true time, built only through
 * Builder. For example, a system clock of 1,000,000 with an offset of 500 gives a true time of
 * 1,000,500; with an uptime of 200,000 at that moment, uptimeOffset is 800,500.
 */
package com.prirovan.connector.sdk.ntp.mutime;

/**
 * The true time as two offsets: true time = system clock + systemClockOffset = uptime + uptimeOffset.
 */
public final class TimeData {
    private final long systemClockOffset;
    private final long uptimeOffset;

    private TimeData(Builder builder) {
        this.systemClockOffset = builder.systemClockOffset;
        this.uptimeOffset = builder.uptimeOffset;
    }

    public long getSystemClockOffset() {
        return systemClockOffset;
    }

    public long getUptimeOffset() {
        return uptimeOffset;
    }

    public static final class Builder {
        private long systemClockOffset;
        private long uptimeOffset;

        public Builder() {
        }

        /**
         * Starts from an existing value's offsets, so one offset can be changed while the other is
         * kept.
         */
        public Builder(TimeData existing) {
            this.systemClockOffset = existing.systemClockOffset;
            this.uptimeOffset = existing.uptimeOffset;
        }

        public Builder systemClockOffset(long systemClockOffset) {
            this.systemClockOffset = systemClockOffset;
            return this;
        }

        public Builder uptimeOffset(long uptimeOffset) {
            this.uptimeOffset = uptimeOffset;
            return this;
        }

        public TimeData build() {
            return new TimeData(this);
        }
    }
}
