/*
 * Lists the white noises in fragment_noise's list; a tap marks the row in the adapter and replaces
 * the preview player with a new one for that sound. At most one preview player exists, held in
 * previewPlayer, and onPause releases it, so the preview does not outlive the visible page.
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
import com.brivirel.myclockfree.adapter.WhiteNoiseAdapter;
import com.brivirel.myclockfree.media.ClockMediaPlayer;
import com.brivirel.myclockfree.utils.AppLog;

/**
 * The sounds page of the sleep timer's sound screen: a tap picks the white noise (stored under
 * white_noise_id) and plays it at the sleep-timer volume until the page is left.
 */
public class NoiseFragment extends BaseFragment {

    private WhiteNoiseAdapter adapter;
    private ClockMediaPlayer previewPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_noise, container, false);
        ListView list = (ListView) view.findViewById(R.id.noiseList);
        adapter = new WhiteNoiseAdapter(getActivity());
        list.setAdapter(adapter);
        // The row position indexes the adapter both for the selection and for the sound's uri.
        list.setOnItemClickListener((parent, row, position, id) -> {
            adapter.selectNoise(position);
            preview(position);
        });
        return view;
    }

    private void preview(int position) {
        // Releasing the previous player first keeps a second tap from stacking sounds.
        stopPreview();
        previewPlayer = new ClockMediaPlayer();
        previewPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        previewPlayer.setVolumePercent(ClockApplication.getSharedStorage().getSleepTimerVolume());
        try {
            previewPlayer.setDataSource(getActivity(), adapter.getRingtone(position).uri);
            previewPlayer.prepare();
        } catch (Exception e) {
            AppLog.logErrorWithThrowable("NoiseFragment", "preview", e);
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
        stopPreview();
        super.onPause();
    }
}
