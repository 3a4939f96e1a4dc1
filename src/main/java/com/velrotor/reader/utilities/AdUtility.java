/*
 * Builds the ad list URL from a string resource and downloads that list into app storage.
 * getAdsUrl returns "" when the resource is empty, and fetchAds then does nothing, so the URL can
 * be passed straight from one to the other. A non-success response throws before the file is
 * opened, so an earlier ads file is left untouched.
 */
package com.velrotor.reader.utilities;

import android.text.TextUtils;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.StringHelper;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.base.utils.storage.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * The advertisements of the user's titles: their list is fetched from the ad server into the storage.
 */
public final class AdUtility {
    /**
     * A path relative to the storage root, which the ads list is written to and read back from.
     */
    public static final String ADS_FILE = "ads/ads.json";

    private AdUtility() {
    }

    /** The URL of the ads of the chosen kiosk's titles, or "" when the app has no ad server. */
    public static String getAdsUrl() {
        String template = Application.getVR().getString(R.string.url_ads);
        if (TextUtils.isEmpty(template)) {
            return "";
        }
        // The TITLES placeholder gets the selected kiosk's titles joined by commas (titles A and B
        // give "A,B"). The result is then passed through enrichUrl.
        return URLHelper.enrichUrl(Replace.in(template)
                .replaceOptional("TITLES", StringHelper.join(UserConfig.getTitles(UserConfig.getSelectedKiosk()), ",")))
                .format().toString();
    }

    public static void fetchAds(String url) throws IOException {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Response response = null;
        try {
            response = URLHelper.getHttpResponse(url);
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            File file = Storage.getInstance().getFile(ADS_FILE);
            // Creates the "ads" folder on first use; FileOutputStream would fail if the parent
            // folder were missing.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(response.body().bytes());
            }
        } finally {
            // Runs on every way out of the try block, including the IOException thrown for a
            // failed status.
            Utils.closeResponse(response);
        }
    }
}
