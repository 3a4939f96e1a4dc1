/*
 * Hosts AudioQueueFragment under the My audio title, with back navigation.
 */
package com.velrotor.reader.audio.universe.queue

import android.os.Bundle
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.di.CoreComponentWrapper

/**
 * The user's audio: the queue.
 */
class AudioQueueActivity : BaseActivity() {

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder().coreComponent(CoreComponentWrapper.getCoreComponent(application)).build().inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio)
        showBackNavigation()
        supportActionBar?.setTitle(R.string.my_audio)
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the one it had.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.audio_fragment_placeholder, AudioQueueFragment()).commit()
        }
    }
}
