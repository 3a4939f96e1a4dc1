package com.velrotor.reader.base.audio.player;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.preferences.AudioPreferences;

import javax.inject.Inject;

/**
 * The full player, as a sheet over the screen.
 */
public class AudioPlayerUIBottomSheet extends BottomSheetDialogFragment {
    @Inject
    AudioPlayerHelper audioPlayerHelper;
    @Inject
    PodcastDaoHelper podcastDaoHelper;
    @Inject
    AppResources resources;
    @Inject
    AudioPreferences audioPreferences;
}
