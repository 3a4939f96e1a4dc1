/*
 * Reuses AudioUniverseFragment with its own layout and a factory that bundles directory, file name
 * and a flag to show the user's own audio in the list. The kiosk selection and reset callbacks do
 * nothing.
 */
package com.velrotor.reader.audio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.AudioUniverseFragment
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent

class KioskAudioUniverseFragment : AudioUniverseFragment(), NotifyKioskContent {

    companion object {

        fun newInstance(
            directory: String,
            fileName: String
        ) = KioskAudioUniverseFragment().apply {
            arguments = bundleOf(
                "audio_universe_directory_key" to directory,
                "audio_universe_file_name_key" to fileName,
                "audio_universe_show_my_audio_in_list" to true // you can enable/disable my audio in list
            )
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The parent's onCreateView still runs for its side effects, but the view it returns is
        // discarded and replaced by the kiosk layout.
        super.onCreateView(inflater, container, savedInstanceState)

        // overriding default layout for KioskFragment adjust
        return inflater.inflate(R.layout.kiosk_audio_universe_fragment, container, false)
    }

    /**
     * Both kiosk notifications are deliberately empty, so selecting or resetting this tab triggers
     * no reload.
     */
    override fun notifyKioskFragmentSelected() {
    }

    override fun notifyKioskFragmentReset() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
