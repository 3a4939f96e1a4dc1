/*
 * Wires the app's HTTP stack for Dagger. The OkHttpClient from OkHttpFactory goes into one shared
 * Retrofit.Builder with a Moshi converter and an RxJava2 call adapter. That builder is then given
 * a base URL from the app's string resources and yields each API interface. All five providers are
 * singletons, so the three APIs share one client and one builder.
 */
package com.velrotor.reader.base.di

import com.squareup.moshi.Moshi
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.network.OkHttpFactory
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.preferences.AppPrefs
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The app's servers: the content, cache and authentication APIs at the URLs of the resources.
 */
@Module
class CoreNetworkModule {

    @Provides @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpFactory.client

    /**
     * No base URL is set here, because each API provider sets its own. The Moshi instance is built
     * at this point from the injected builder.
     */
    @Provides @Singleton
    fun provideRetrofitBase(okHttpClient: OkHttpClient, appResources: AppResources, moshiBuilder: Moshi.Builder,
                            appPrefs: AppPrefs): Retrofit.Builder =
        Retrofit.Builder().client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshiBuilder.build()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

    /**
     * baseUrl changes the shared builder in place, so it is set immediately before build(). Each
     * built Retrofit keeps the URL that was set just before it.
     */
    @Provides @Singleton
    fun provideContentApi(retrofitBuilder: Retrofit.Builder, appResources: AppResources): ContentApi =
        retrofitBuilder.baseUrl(appResources.getString(R.string.url_content_api)).build().create(ContentApi::class.java)

    @Provides @Singleton
    fun provideCacheApi(retrofitBuilder: Retrofit.Builder, appResources: AppResources): CacheApi =
        retrofitBuilder.baseUrl(appResources.getString(R.string.url_cache_api)).build().create(CacheApi::class.java)

    /** Its calls name whole URLs (`R.string.url_authenticate`); the base URL is only a formality. */
    @Provides @Singleton
    fun provideAuthenticateApi(retrofitBuilder: Retrofit.Builder, appResources: AppResources): AuthenticateApi =
        retrofitBuilder.baseUrl(appResources.getString(R.string.url_content_api)).build().create(AuthenticateApi::class.java)
}
