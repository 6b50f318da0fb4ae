/*
 * Shows the user's selected tracks in a drag-sortable list and lets them add more through
 * MusicActivity. SelectedMusicDao is the store: the adapter is filled from getSelectedSongs() on
 * create and reloaded from the store after adds and removals, while reordering goes to the
 * adapter's swapRingtones. The adapter's RingtonesListener keeps the empty-list label in step with
 * the item count. onCreate must run before the listeners or onActivityResult, since they use the
 * musicStore and adapter it creates.
 */
package com.brivirel.myclockfree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.adapter.SelectedRingtoneAdapter;
import com.brivirel.myclockfree.adapter.SelectedRingtoneAdapter.RingtonesListener;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.data.SelectedMusicDao;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.view.NavigationBar;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class SelectedMusicActivity extends BaseActivity {

    private NavigationBar navigationBar;
    private SelectedMusicDao musicStore;
    private DragSortListView dragSortListView;
    private RingtonesListener adapterListener;
    SelectedRingtoneAdapter adapter;
    TextView emptyLabel;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 4 is the one the btnAddTracks click passes to startActivityForResult, so
        // only returns from MusicActivity are handled here.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                ArrayList<Integer> ringtoneIds = null;
                if (data != null
                        && data.hasExtra("intent_extra_ringtone_ids")) {
                    ringtoneIds = data.getIntegerArrayListExtra("intent_extra_ringtone_ids");
                }

                // A missing extra or an empty list leaves the store untouched, so a pick of zero
                // tracks appends nothing.
                if (ringtoneIds != null && ringtoneIds.size() > 0) {
                    musicStore.appendSelected(ringtoneIds);
                }
            }
            // Runs for every result code of this request, so even a cancelled pick refreshes the
            // list from the store.
            adapter.setRingtones(musicStore.getSelectedSongs());
        }
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // from and to are list positions reported by the DragSortListView after a drop; for
            // example, dragging the third row to the top gives drop(2, 0).
            adapter.swapRingtones(from, to);
        }
    };

    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {

        @Override
        public void remove(int which) {
            // The adapter's item id for the row, cast to int, is the key passed to the store, and
            // the list is then rebuilt from the store rather than edited in place.
            musicStore.removeSelectedMusic((int) adapter.getItemId(which));
            adapter.reloadRingtones();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selected_music);

        navigationBar = (NavigationBar) findViewById(R.id.navBar);
        // The layout is shared with the fragment of this screen: this bar stands in for its toolbar.
        navigationBar.setVisibility(View.VISIBLE);
        // Reveals the playlist section and add button and hides the toolbar, tabs and music pages
        // of the shared layout.
        findViewById(R.id.playlistSection).setVisibility(View.VISIBLE);
        findViewById(R.id.btnAddTracks).setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        findViewById(R.id.tab_layout).setVisibility(View.GONE);
        findViewById(R.id.music_pages).setVisibility(View.GONE);
        navigationBar.setIcon(R.drawable.bar_icon_sound);
        navigationBar.setTitle(R.string.title_activity_selected_music);
        navigationBar.setButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        musicStore = new SelectedMusicDao();

        dragSortListView = (DragSortListView) findViewById(R.id.dragSortListview);
        dragSortListView.setDropListener(dropListener);
        dragSortListView.setRemoveListener(removeListener);

        // The controller is both the float view manager and the touch listener, so drags start
        // from the row view with the dragImage id, and only reordering is enabled, not removal by
        // gesture.
        DragSortController controller = new DragSortController(dragSortListView);
        controller.setDragHandleId(R.id.dragImage);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(1);

        dragSortListView.setFloatViewManager(controller);
        dragSortListView.setOnTouchListener(controller);
        dragSortListView.setDragEnabled(true);

        // Fires when the adapter's ringtones change: zero items shows the empty label, one or more
        // hides it.
        adapterListener = new RingtonesListener() {

            @Override
            public void onRingtonesChanged(final ArrayList<RingtoneInfo> items) {
                emptyLabel.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
            }

        };

        adapter = new SelectedRingtoneAdapter(SelectedMusicActivity.this, musicStore.getSelectedSongs());
        adapter.setListener(adapterListener);
        dragSortListView.setAdapter(adapter);

        findViewById(R.id.btnAddTracks).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(SelectedMusicActivity.this, MusicActivity.class);
                startActivityForResult(intent, 4);
            }
        });

        emptyLabel = (TextView) findViewById(R.id.noTraksLabel);
        // The listener is attached only after the adapter is built with the initial songs, so the
        // label's first state is set here from getCount().
        emptyLabel.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onSleepTimerConnected(SleepTimerService service) {
    }

    @Override
    protected void onTimerConnected(TimerService service) {
    }

    @Override
    protected View getRootView() {
        return null;
    }
}
