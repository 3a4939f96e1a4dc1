/*
 * Hosts the podcast list screen under the Podcasts title. On first creation it takes the first
 * audio configuration from the app config and passes its directory and file name to a new
 * AudioUniverseFragment, with the My audio entry switched on.
 */
package com.velrotor.reader.audio.universe

import android.os.Bundle
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.android.audioDirectory
import com.velrotor.reader.base.utils.android.audioFileName
import com.velrotor.reader.base.utils.android.getAllAudioConfigurationsForApp
import javax.inject.Inject

/**
 * The audio universe: the podcasts of the app's kiosk audio feed, and the user's audio.
 */
class AudioUniverseActivity : BaseActivity() {

    @Inject
    lateinit var navigator: Navigator

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder().coreComponent(CoreComponentWrapper.getCoreComponent(application)).build().inject(this)
    }

    override fun getSelfNavDrawerItem() = "nav_drawer_item_audio_universe"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio)
        // Read only for what the getter does; its value is discarded.
        actionBarToolbar
        supportActionBar?.setTitle(R.string.podcasts)
        // Only on first creation; after recreation the fragment manager restores the fragment it
        // had, so that fragment and its state are kept.
        if (savedInstanceState == null) {
            // With no audio configuration, both strings go in as null and the fragment reads them
            // as empty strings.
            val audio = AppConfig.config.getAllAudioConfigurationsForApp().firstOrNull()
            val fragment = AudioUniverseFragment().apply {
                arguments = Bundle().apply {
                    putString(AudioUniverseFragment.DIRECTORY, audio?.audioDirectory)
                    putString(AudioUniverseFragment.FILE_NAME, audio?.audioFileName)
                    putBoolean(AudioUniverseFragment.SHOW_MY_AUDIO, true)
                }
            }
            supportFragmentManager.beginTransaction().replace(R.id.audio_fragment_placeholder, fragment).commit()
        }
    }
}
