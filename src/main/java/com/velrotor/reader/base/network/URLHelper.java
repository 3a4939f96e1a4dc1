package com.velrotor.reader.base.network;

import android.content.Context;

import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.exception.HttpException;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.template.BuildConfig;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's URLs: templates get the placeholders every server call shares, and are fetched with the shared client.
 */
public final class URLHelper {

    private URLHelper() {
    }

    /**
     * Fills the shared placeholders: [APP_ID], [APP_VERSION], [PLATFORM].
     */
    public static Replace enrichUrl(Replace url) {
        Context context = ContextHolder.instance.getContext();
        return url.replaceOptional("APP_ID", context.getPackageName())
                .replaceOptional("APP_VERSION", BuildConfig.VERSION_CODE)
                .replaceOptional("PLATFORM", "android");
    }

    /**
     * Shortcut for a plain string: fills the same placeholders and returns the finished URL.
     */
    public static String enrichUrl(String url) {
        return enrichUrl(Replace.in(url)).format().toString();
    }

    /**
     * @return the response of a successful GET
     * @throws HttpException when the server answers with an error status
     */
    public static Response getHttpResponse(String url) throws IOException {
        Response response = OkHttpFactory.INSTANCE.getClient().newCall(new Request.Builder().url(url).build()).execute();
        // Any status outside 200 to 299 counts as failure.
        if (!response.isSuccessful()) {
            // Closed before throwing so its connection is released; on success the caller owns the
            // response and must close it.
            response.close();
            throw new HttpException(response.code(), "HTTP " + response.code() + " for " + url);
        }
        return response;
    }

    public static boolean isValidHttpUrl(String url) {
        // Both null and text that OkHttp cannot read as an http or https URL give false.
        return url != null && HttpUrl.parse(url) != null;
    }
}
