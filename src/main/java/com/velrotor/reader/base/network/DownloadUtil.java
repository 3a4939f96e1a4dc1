package com.velrotor.reader.base.network;

import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.utils.DateHelper;

/**
 * What the downloads decide about announced issues.
 */
public final class DownloadUtil {

    private DownloadUtil() {
    }

    /** @return whether the issue is today's or later: the one the night's download is for */
    public static boolean isLaterThanNow(ProvisionalKt.ProvisionalItem item) {
        // An issue without publication date never counts. One dated today counts, since equal
        // compares as 0.
        return item.getPublicationDate() != null && item.getPublicationDate().compareTo(DateHelper.getTodaysDate()) >= 0;
    }
}
