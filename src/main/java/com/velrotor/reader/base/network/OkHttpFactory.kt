/*
 * Holds one OkHttp client for the whole process, with a 20 MiB disk cache in the cache directory's
 * http folder and 30-second connect and read timeouts.
 */
package com.velrotor.reader.base.network

import com.velrotor.reader.base.ContextHolder
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient

/**
 * The app's shared HTTP client, with a 20 MiB cache.
 */
object OkHttpFactory {
    /**
     * The lazy delegate builds the client on first access, so ContextHolder must already hold a
     * context by then.
     */
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .cache(Cache(File(ContextHolder.instance.context.cacheDir, "http"), 20L * 1024 * 1024))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
    }
}
