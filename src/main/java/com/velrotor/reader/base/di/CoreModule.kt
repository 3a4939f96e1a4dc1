/*
 * Tells Dagger how to build the app-wide objects, from settings and storage to the Room database,
 * out of the Application. Every method is @Provides @Singleton, so a singleton-scoped component
 * builds each one at most once and shares it.
 */
package com.velrotor.reader.base.di

import android.app.Application
import androidx.room.Room
import com.squareup.moshi.Moshi
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.VolatileResources
import com.velrotor.reader.base.utils.storage.Storage
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * The app's resources, settings, storage and databases.
 */
@Module
class CoreModule {

    @Provides @Singleton
    fun provideVolatileResources(application: Application) = VolatileResources(application.resources)

    /**
     * Depends on provideVolatileResources above, so VolatileResources is built first and the same
     * instance is shared.
     */
    @Provides @Singleton
    fun provideAppResources(application: Application, volatileResources: VolatileResources) = AppResources(application, volatileResources)

    @Provides @Singleton
    fun provideUserPreferences() = UserPreferences()

    @Provides @Singleton
    fun provideDatabaseHelper(): DatabaseHelper = DatabaseHelper.getDatabaseHelper()

    /**
     * Room's defaults apply: a query on the main thread throws, so the DAO code must run on
     * another thread.
     */
    @Provides @Singleton
    fun provideRoomDatabase(application: Application): VelrotorDatabase =
        Room.databaseBuilder(application, VelrotorDatabase::class.java, VelrotorDatabase.NAME).build()

    @Provides @Singleton
    fun provideStorage(): Storage = Storage.getInstance()

    @Provides @Singleton
    fun provideAudioPreferences(application: Application) = AudioPreferences(application)

    /**
     * The Builder is mutable and shared as a singleton, so adapters one user adds are seen by
     * every later build().
     */
    @Provides @Singleton
    fun provideMoshiBuilder(): Moshi.Builder = Moshi.Builder()

    @Provides @Singleton
    fun provideAppPref() = AppPrefs.instance()

    @Provides @Singleton
    fun provideNavigator(application: Application) = Navigator(application)
}
