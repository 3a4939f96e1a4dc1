package com.velrotor.reader.base.utils.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.model.Catalog;

import java.util.Collection;

/**
 * The notifications the reader shows about its issues; an issue's notification has its catalog number as id.
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    public static void removeNotification(Collection<Catalog> catalogs) {
        // An issue's notification uses its catalog number as id. Cancelling an id that is not
        // showing does nothing.
        NotificationManager manager = (NotificationManager) ContextHolder.instance.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Catalog catalog : catalogs) {
            manager.cancel(catalog.getCatalog());
        }
    }
}
