/*
 * Hosts PodcastOverviewFragment for one podcast, with back navigation and the podcast's title in
 * the action bar.
 */
package com.velrotor.reader.audio.universe.overview

import android.os.Bundle
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.di.CoreComponentWrapper

/**
 * The overview of one podcast.
 */
class PodcastOverviewActivity : BaseActivity() {

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder().coreComponent(CoreComponentWrapper.getCoreComponent(application)).build().inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio)
        showBackNavigation()
        if (savedInstanceState == null) {
            // The intent extras go over unchanged as the fragment's arguments, so EXTRA_PODCAST_ID
            // reaches the fragment.
            val fragment = PodcastOverviewFragment().apply { arguments = intent.extras }
            supportFragmentManager.beginTransaction().replace(R.id.audio_fragment_placeholder, fragment).commit()
        }
    }

    /**
     * Routes the activity title to the support action bar; the fragment sets it to the podcast's
     * title once the podcast is loaded.
     */
    override fun setTitle(title: CharSequence?) {
        supportActionBar?.title = title
    }

    companion object {
        const val EXTRA_PODCAST_ID = "extra_podcast_id"
    }
}
