/*
 * Reloads the music catalog, shows it through CheckableRingtoneAdapter and remembers which ids
 * were already selected when the view was built. Taps toggle a track in the adapter and start or
 * stop a single preview player held in previewPlayer; the Add button appears only while something
 * is selected. Add appends just the newly selected ids through SelectedMusicDao, posts
 * TracksUpdatedHolder and leaves. The preview player is released on Add, on a new preview and on
 * pause.
 */
package com.brivirel.myclockfree.fragments;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.adapter.CheckableRingtoneAdapter;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.data.SelectedMusicDao;
import com.brivirel.myclockfree.events.TracksUpdatedHolder;
import com.brivirel.myclockfree.media.ClockMediaPlayer;
import com.brivirel.myclockfree.utils.AppLog;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Lists the device music that is not in the playlist yet. A tap checks a track and plays it, or
 * unchecks it and stops; Add appends the checked tracks to the playlist and goes back.
 */
public class MusicFragment extends BaseFragment {

    private CheckableRingtoneAdapter adapter;
    private View addButton;
    /**
     * At most one player exists at a time; null when nothing is previewing.
     */
    private ClockMediaPlayer previewPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_picker, container, false);
        setupToolbar(view, R.string.tab_music);

        // The catalog is reloaded before the adapter is built.
        RingtoneCatalog.reloadMusic();
        adapter = new CheckableRingtoneAdapter(getActivity());
        // Ids selected when the view is built; Add subtracts them so tracks already there are not
        // appended twice.
        final ArrayList<Integer> playlist = new ArrayList<Integer>(adapter.getSelectedIds());

        ListView list = (ListView) view.findViewById(R.id.lvMusic);
        list.setAdapter(adapter);
        // With no tracks the "no tracks" label is shown instead of an empty list.
        view.findViewById(R.id.music_no_tracks_label).setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);

        addButton = view.findViewById(R.id.btnAddSelected);
        addButton.setOnClickListener(v -> {
            // Stops the sound before the screen is left.
            stopPreview();
            ArrayList<Integer> added = new ArrayList<Integer>(adapter.getSelectedIds());
            // Example: playlist [3, 7] and selection [3, 7, 9] give [9] to append.
            added.removeAll(playlist);
            new SelectedMusicDao().appendSelected(added);
            EventBus.getDefault().post(new TracksUpdatedHolder());
            goBack();
        });

        list.setOnItemClickListener((parent, row, position, id) -> {
            RingtoneInfo track = adapter.getRingtone(position);
            // The state after the toggle decides: now selected starts a preview, now unselected
            // stops it.
            adapter.toggleSelection(track.number);
            if (adapter.isSelected(track.number)) {
                preview(track);
            } else {
                stopPreview();
            }
            updateAddButton();
        });
        updateAddButton();
        return view;
    }

    private void updateAddButton() {
        // Hidden whenever the selection is empty, so Add never appends an empty choice.
        addButton.setVisibility(adapter.getSelectedCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void preview(RingtoneInfo track) {
        // The previous preview is released first, so switching tracks never leaves two players
        // running.
        stopPreview();
        previewPlayer = new ClockMediaPlayer();
        previewPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        previewPlayer.setVolumePercent(ClockApplication.getSharedStorage().getSleepTimerVolume());
        try {
            previewPlayer.setDataSource(getActivity(), track.uri);
            previewPlayer.prepare();
        } catch (Exception e) {
            AppLog.logErrorWithThrowable("MusicFragment", "preview", e);
        }
    }

    private void stopPreview() {
        if (previewPlayer != null) {
            previewPlayer.stop();
            previewPlayer.release();
            previewPlayer = null;
        }
    }

    @Override
    public void onPause() {
        // Stops and releases the preview when the screen is paused, so it does not keep playing
        // behind another screen.
        stopPreview();
        super.onPause();
    }
}
