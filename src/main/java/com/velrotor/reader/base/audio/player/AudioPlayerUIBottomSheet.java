/*
 * A bottom sheet that shows the current item's title, a play/pause button and a seek bar, all
 * driven by an AudioPlayerUIViewModel taken from the hosting activity's store. onAttach injects
 * the four fields through the core component. onCreateView inflates the layout, observes the
 * model's item, playing and progress values with the view's lifecycle, and sends button taps and
 * user drags back to the model. Because the model is scoped to the activity, it outlives the sheet
 * and is shared with anything else in that activity that asks for it.
 */
package com.velrotor.reader.base.audio.player;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velrotor.reader.R;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.preferences.AudioPreferences;

import javax.inject.Inject;

/**
 * The full player, as a sheet over the screen: the item's title, play and pause, and a bar to follow and seek it.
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

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Injection follows super.onAttach, so the fields are set before onCreateView runs.
        CoreComponentWrapper.Companion.getCoreComponent(requireActivity().getApplication()).inject(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audio_player_sheet, container, false);
        // The cast requires the host to be a BaseKtActivity, or it throws ClassCastException; that
        // activity's injected factory builds the model.
        AudioPlayerUIViewModel viewModel = new ViewModelProvider(requireActivity(),
                ((BaseKtActivity) requireActivity()).viewModelFactory).get(AudioPlayerUIViewModel.class);
        TextView title = view.findViewById(R.id.audio_player_title);
        ImageButton playPause = view.findViewById(R.id.audio_player_play_pause);
        SeekBar seekBar = view.findViewById(R.id.audio_player_seek_bar);
        // A null item clears the title to empty text.
        viewModel.getItem().observe(getViewLifecycleOwner(), item -> title.setText(item != null ? item.getTitle() : ""));
        viewModel.getPlaying().observe(getViewLifecycleOwner(), playing ->
                playPause.setImageResource(playing ? R.drawable.ic_pause_library : R.drawable.ic_resume_library));
        // Setting the progress here fires onProgressChanged with fromUser false, which the
        // listener below ignores.
        viewModel.getProgress().observe(getViewLifecycleOwner(), seekBar::setProgress);
        playPause.setOnClickListener(v -> viewModel.playPause());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek, so updates coming from the model do not loop back into a
                // seek.
                if (fromUser) {
                    viewModel.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        return view;
    }
}
