/*
 * Shows the songs stored in SelectedMusicDao as a list that can be reordered by dragging its
 * handle. A drop calls swapRingtones on the adapter, while removal is switched off in the
 * controller and the remove callback does nothing. The floating button opens MusicFragment. The
 * empty label is set once when the view is built and afterwards by the adapter's change listener.
 * onResume reloads the songs from the DAO each time.
 */
package com.brivirel.myclockfree.fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.adapter.SelectedRingtoneAdapter;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.data.SelectedMusicDao;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class UserPlaylistFragment extends BaseFragment {
    private DragSortListView listView;
    private SelectedMusicDao playlist;
    private SelectedRingtoneAdapter adapter;

    private TextView emptyLabel;

    private SelectedRingtoneAdapter.RingtonesListener adapterListener;
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
            // A drop at the same position is skipped, so no swap is made.
            if (from != to) adapter.swapRingtones(from, to);
		}
	};

    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int position) {
        }
    };

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_playlist, null);

        playlist = new SelectedMusicDao();
        listView = (DragSortListView) v.findViewById(R.id.dragSortListview);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);

	    // One controller acts as both the float-view manager and the touch listener, so drags
	    // start only from the R.id.dragImage handle.
	    com.mobeta.android.dslv.DragSortController controller = new com.mobeta.android.dslv.DragSortController(listView);
        controller.setDragHandleId(R.id.dragImage);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(1);

        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);

        // Uses emptyLabel, which is looked up later in onCreateView, so the adapter must not
        // report a change before that lookup. An empty list shows the label.
        adapterListener = new SelectedRingtoneAdapter.RingtonesListener() {
            @Override
            public void onRingtonesChanged(ArrayList<RingtoneInfo> ringtones) {
                emptyLabel.setVisibility(ringtones.size() > 0 ? View.GONE : View.VISIBLE);
            }
        };
        adapter = new SelectedRingtoneAdapter(getActivity(), playlist.getSelectedSongs());
        adapter.setListener(adapterListener);
        
        listView.setAdapter(adapter);

        FloatingActionButton addBtn =(FloatingActionButton)v.findViewById(R.id.addMusicFAB);
        addBtn.setOnClickListener((view) -> {
            openFragment(new MusicFragment(), null, null);
        });

        emptyLabel = (TextView)v.findViewById(R.id.noTraksLabel);
        // Sets the starting state from the adapter count: zero songs shows the label, and any
        // songs hide it.
        emptyLabel.setVisibility(adapter.getCount() > 0?View.GONE:View.VISIBLE);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading from the DAO lets songs changed while another screen was open show up here.
        adapter.setRingtones(playlist.getSelectedSongs());
    }
}
