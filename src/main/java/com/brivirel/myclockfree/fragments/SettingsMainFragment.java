/*
 * Shows the list of settings functions in a RecyclerView and acts on single taps according to the
 * type of each row's target. Clicks, double taps and long presses are ignored. When a FlagHolder
 * event arrives on the main thread, every row is redrawn, so state shown in the list can follow
 * changes made elsewhere.
 */
package com.brivirel.myclockfree.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.adapter.FunctionSettingsAdapter;
import com.brivirel.myclockfree.events.FlagHolder;
import com.brivirel.myclockfree.listeners.RecyclerTouchListener;
import com.brivirel.myclockfree.support.MainActivityAction;

public class SettingsMainFragment extends BaseFragment {

    /**
     * Created in onCreateView, so it is null until the view exists. The event handler checks for
     * that.
     */
    private FunctionSettingsAdapter functionsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_main, null);

        functionsAdapter = new FunctionSettingsAdapter(getActivity());

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rvFunctions);
        recyclerView.setAdapter(functionsAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Only onItemSingleTap does anything. The other three callbacks are left empty.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) { }

            @Override
            public void onItemSingleTap(View view, int position) {
                // An Intent starts an activity. A BaseFragment is opened in MainActivity. A
                // MainActivityAction is performed with the host. Any other target, including null,
                // does nothing, and so do the last two in a host other than MainActivity.
                Object o = functionsAdapter.getFunction(position).target;
                if (o instanceof Intent) {
                    // Intents are started first, so this branch works in any host activity.
                    getActivity().startActivity((Intent) o);
                } else if (!(getActivity() instanceof MainActivity)) {
                    return;
                } else if (o instanceof BaseFragment) {
                    ((MainActivity) getActivity()).openFragment((BaseFragment) o, null);
                } else if (o instanceof MainActivityAction) {
                    ((MainActivityAction) o).perform((MainActivity) getActivity());
                }
            }

            @Override
            public void onItemDoubleTap(View view, int position) {

            }

            @Override
            public void onItemLongPress(View view, int position) {

            }
        }));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The event carries no data that is used. It only triggers a full redraw of the function rows,
     * and the null check drops events that arrive before the view has been created.
     */
    public void onEventMainThread(FlagHolder holder) {
        if (functionsAdapter != null) {
            functionsAdapter.notifyDataSetChanged();
        }
    }
}
