package com.brivirel.myclockfree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.adapter.RingtoneAdapter;
import com.brivirel.myclockfree.adapter.RingtoneListener;
import com.brivirel.myclockfree.data.MusicItem;
import com.brivirel.myclockfree.data.RingtoneStore;
import com.brivirel.myclockfree.view.NavigationBar;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.k;
import com.mobeta.android.dslv.p;

import java.util.ArrayList;

public class SelectedMusicActivity extends BaseActivity {

    private NavigationBar navigationBar;
    private RingtoneStore musicStore;
    private DragSortListView dragSortListView;
    private RingtoneListener adapterListener;
    RingtoneAdapter adapter;
    TextView emptyLabel;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 4 is the one the add-tracks button passes to startActivityForResult, so
        // only results from MusicActivity are handled here.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                ArrayList<Integer> ringtoneIds = null;
                if (data != null
                        && data.hasExtra("intent_extra_ringtone_ids")) {
                    ringtoneIds = data.getIntegerArrayListExtra("intent_extra_ringtone_ids");
                }

                // A missing or empty id list leaves the store unchanged.
                if (ringtoneIds != null && ringtoneIds.size() > 0) {
                    musicStore.addTracks(ringtoneIds);
                }
            }
            // This runs even when the result is not OK or no ids came back, so the adapter always
            // matches the store after MusicActivity returns.
            adapter.setTracks(musicStore.getTracks());
        }
    }

    /**
     * The list view gets this as its drop listener; the positions go straight to the adapter,
     * which does the reordering.
     */
    private k dropListener = new k() {

        @Override
        public void a(int from, int to) {
            adapter.moveTrack(from, to);
        }
    };

    /**
     * The list view gets this as its remove listener; removal goes through the adapter.
     */
    private p removeListener = new p() {

        @Override
        public void a(int which) {
            adapter.removeTrack(which);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selected_music);

        navigationBar = (NavigationBar) findViewById(R.id.navBar);
        navigationBar.setIcon(R.drawable.bar_icon_sound);
        navigationBar.setTitle(R.string.title_activity_selected_music);
        navigationBar.setButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        musicStore = new RingtoneStore();

        dragSortListView = (DragSortListView) findViewById(R.id.dragSortListview);
        dragSortListView.setDropListener(dropListener);
        dragSortListView.setRemoveListener(removeListener);

        com.mobeta.android.dslv.a_2 controller = new com.mobeta.android.dslv.a_2(dragSortListView);
        controller.c(R.id.dragImage);
        controller.b(false);
        controller.a(true);
        controller.a(1);

        dragSortListView.setFloatViewManager(controller);
        dragSortListView.setOnTouchListener(controller);
        dragSortListView.setDragEnabled(true);

        // This callback uses emptyLabel, which is only assigned near the end of onCreate, so it
        // must not fire before then.
        adapterListener = new RingtoneListener() {

            @Override
            public void onTracksChanged(final ArrayList<MusicItem> items) {
                emptyLabel.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
            }

        };

        adapter = new RingtoneAdapter(SelectedMusicActivity.this, musicStore.getTracks());
        adapter.setListener(adapterListener);
        dragSortListView.setAdapter(adapter);

        findViewById(R.id.btnAddTracks).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(SelectedMusicActivity.this, MusicActivity.class);
                startActivityForResult(intent, 4);
            }
        });

        // The initial visibility is set here from the adapter's current count, and later changes
        // come through adapterListener.
        emptyLabel = (TextView) findViewById(R.id.noTraksLabel);
        emptyLabel.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }
}
