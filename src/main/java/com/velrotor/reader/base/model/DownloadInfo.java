package com.velrotor.reader.base.model;

/**
 * The state of an issue's download, in the status codes of Android's download provider.
 */
public class DownloadInfo {
    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_PAUSED = 193;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_ERROR = 500;

    /**
     * One of the STATUS_ values above; only 200 means the download finished.
     */
    public final int mStatus;

    public DownloadInfo(int status) {
        this.mStatus = status;
    }
}
