/*
 * Lets the user pick an alarm sound from two tabs, built-in ringtones and music tracks, and hear
 * it through an alarm-stream player. The starting ringtone id, volume and an optional settings key
 * come from the fragment's extra arguments. A click in either list clears the other list's
 * selection, so one item is selected across both tabs, and then reloads the player. Each click or
 * tab change publishes the visible tab's selection as a sticky BundleHolder event. If a settings
 * key was given, the ringtone number is also stored under it. The player is stopped and released
 * with the view.
 */
package com.brivirel.myclockfree.fragments;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.adapter.PagerTabsAdapter;
import com.brivirel.myclockfree.adapter.RingtoneAdapter;
import com.brivirel.myclockfree.adapter.RingtoneAdapter.RingtoneListener;
import com.brivirel.myclockfree.adapter.RingtoneRadioAdapter;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.events.BundleHolder;
import com.brivirel.myclockfree.media.ClockMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class RingtoneFragment extends BaseFragment {

    private ListView ringtoneList;
    private ListView musicList;

    private RingtoneRadioAdapter ringtoneAdapter;
    private RingtoneAdapter musicAdapter;
    private RingtoneListener musicListener;

    private TextView musicEmptyLabel;

    private ViewPager viewPager;

    /**
     * Created in onCreateView and released and nulled in onDestroyView. Later calls check it for
     * null.
     */
    private ClockMediaPlayer ringtonePlayer;

    private int selectedRingtoneId;
    /**
     * Set by list clicks and used by previewRingtone. postRingtoneSelection does not read this
     * field. It asks the adapters instead.
     */
    private RingtoneInfo selectedRingtone;

    /**
     * When null, selections are only posted as events and nothing is written to storage.
     */
    private String settingsKey = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_ringtone, null);

        ringtonePlayer = new ClockMediaPlayer();
        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

        Bundle b = getExtraArguments();

        final int defRingtone = 1;
        final int defVolume = 50;

        // Without an id extra, Bundle.getInt returns 0, while a missing bundle gives the default
        // of 1.
        int ringtone = b != null ? b.getInt("intent_extra_ringtone_id") : defRingtone;
        int volume = b != null ? b.getInt("intent_extra_ringtone_volume", defVolume) : defVolume;
        settingsKey = b != null ? b.getString("intent_extra_settings_key", null) : null;

        ringtonePlayer.setVolumePercent(volume);

        // An id the catalog cannot resolve falls back to ringtone 1. For example, an extra of 0
        // that yields no sound leaves selectedRingtoneId at 1.
        selectedRingtone = RingtoneCatalog.getSoundById(ringtone);
        if (selectedRingtone != null) {
            selectedRingtoneId = selectedRingtone.number;
        } else {
            selectedRingtoneId = defRingtone;
            selectedRingtone = RingtoneCatalog.getSoundById(selectedRingtoneId);
        }

        setupToolbar(rootView, R.string.title_activity_ringtone);

        List<View> tabs = new ArrayList<>();
        // Set appropriate layout according tab:
        View tab1View = inflater.inflate(R.layout.fragment_ringtone, null);
        tabs.add(tab1View);
        View tab2View = inflater.inflate(R.layout.fragment_music, null);
        tabs.add(tab2View);

        PagerTabsAdapter pagerAdapter = new PagerTabsAdapter(tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager1);
        viewPager.setAdapter(pagerAdapter);

        // Both adapters receive the same starting id, so the initially stored sound can be marked
        // in whichever list holds it.
        ringtoneAdapter = new RingtoneRadioAdapter(getActivity(), selectedRingtoneId);
        ringtoneList = (ListView) tab1View.findViewById(R.id.ringtonList);
        ringtoneList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ringtoneList.setAdapter(ringtoneAdapter);

        ringtoneList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                // The music list's selection is cleared first, so postRingtoneSelection never
                // finds a stale choice in the other tab.
                musicAdapter.clearSelection();
                ringtoneAdapter.setSelectedPosition(position);

                selectedRingtone = ringtoneAdapter.getRingtone(position);
                previewRingtone();
            }
        });

        musicList = (ListView) tab2View.findViewById(R.id.musicList);
        musicEmptyLabel = (TextView) tab2View.findViewById(R.id.music_no_tracks_label);

        // Shows the empty-state label whenever the music adapter reports a null or empty track
        // list.
        musicListener = new RingtoneListener() {

            @Override
            public void onRingtonesChanged(ArrayList<RingtoneInfo> ringtones) {
                if (ringtones == null || ringtones.size() == 0) {
                    musicEmptyLabel.setVisibility(View.VISIBLE);
                } else {
                    musicEmptyLabel.setVisibility(View.GONE);
                }
            }
        };

        musicAdapter = new RingtoneAdapter(getActivity(), selectedRingtoneId, musicListener);
        musicList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        musicList.setAdapter(musicAdapter);

        musicList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ringtoneAdapter.clearSelection();
                musicAdapter.selectPosition(position);

                selectedRingtone = musicAdapter.getRingtone(position);
                previewRingtone();
            }
        });


        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(pagerAdapter.getPageTitle(0)));
        tabLayout.addTab(tabLayout.newTab().setText(pagerAdapter.getPageTitle(1)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Syncing runs both ways. Swipes move the tab indicator, and tab taps move the pager.
        // setCurrentItem runs before postRingtoneSelection, so the posted selection comes from the
        // tab now shown.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                postRingtoneSelection();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Opens on the music tab (1) when the starting sound reports isTwoDigit, and on the
        // built-in tab (0) otherwise, including when no sound was found.
        int initTabId = selectedRingtone == null || !selectedRingtone.isTwoDigit() ? 0 : 1;
        viewPager.setCurrentItem(initTabId);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracks are reloaded on every resume, so the list and its empty label reflect files
        // changed while away.
        musicAdapter.loadRingtones();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The player is stopped, released and nulled so that previewRingtone, which checks for
        // null, does not use it after the view is gone.
        if (ringtonePlayer != null) {
            if (ringtonePlayer.isPlaying()) {
                ringtonePlayer.stop();
            }
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Publishes the new selection first, so it is recorded even if loading the sound fails. Then
     * it stops any current sound, resets the player so a new source can be set, and prepares the
     * selected uri.
     */
    private void previewRingtone() {
        postRingtoneSelection();

        if (ringtonePlayer != null && selectedRingtone != null) {
            try {
                if (ringtonePlayer.isPlaying()) {
                    ringtonePlayer.stop();
                }

                ringtonePlayer.reset();
                ringtonePlayer.setDataSource(getActivity(), selectedRingtone.uri);
                ringtonePlayer.prepare();
            } catch (IOException e) {
                // the track can't be played; the preview stays silent
            }
        }
    }

    /**
     * Reads the selection from the adapter of the visible tab, not from the selectedRingtone
     * field, which this local variable hides. With page 0 it uses the radio list and type 1, and
     * with page 1 the music list and type 2.
     */
    private void postRingtoneSelection() {
        RingtoneInfo selectedRingtone = null;
        // 1: built-in ringtone, 2: track from the music list
        int ringtoneType = 1;

        switch (viewPager.getCurrentItem()) {
            case 0:
                selectedRingtone = ringtoneAdapter.getSelectedRingtone();
                ringtoneType = 1;
                break;
            case 1:
                selectedRingtone = musicAdapter.getSelectedRingtone();
                ringtoneType = 2;
                break;
        }

        // Nothing is published or stored when the visible tab has no selection, for example when
        // switching to a music tab where nothing was picked.
        if (selectedRingtone == null) {
            return;
        }

        if (settingsKey != null) {
            ClockApplication.getSharedStorage().putInt(settingsKey, selectedRingtone.number);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("intent_extra_ringtone_id", selectedRingtone.number);
        bundle.putInt("intent_extra_ringtone_type", ringtoneType);

        BundleHolder holder = new BundleHolder(bundle);
        // A sticky post keeps this last event on the bus, so a subscriber that registers later
        // still receives the latest choice.
        EventBus.getDefault().postSticky(holder);
    }
}
