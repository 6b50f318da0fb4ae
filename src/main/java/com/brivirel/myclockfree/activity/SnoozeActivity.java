/*
 * Lets the user pick a snooze length from a single-choice list and returns it to the caller. The
 * starting value comes from the intent's intent_extra_snooze extra, defaulting to 10, and seeds
 * SnoozeAdapter, and taps on the list update the adapter's selection. Whether the user leaves by
 * the navigation button or the back key, returnSnoozeResult first puts the adapter's selection
 * into the same extra with RESULT_OK.
 */
package com.brivirel.myclockfree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.adapter.SnoozeAdapter;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.view.NavigationBar;

public class SnoozeActivity extends BaseActivity {

    private NavigationBar navigationBar;
    private ListView listView;
    SnoozeAdapter adapter;
    /**
     * Kept when the launching intent has no snooze extra.
     */
    private int snoozeMinutes = 10;

    // //////////////////////////////////////////////////
    // Helper Methods
    // //////////////////////////////////////////////////

    final void returnSnoozeResult() {
        // Uses the same extra key as the incoming value, so the caller reads and writes one key;
        // callers run this before the activity finishes so the result is delivered.
        Intent intent = new Intent();
        intent.putExtra("intent_extra_snooze", adapter.getSelected());
        setResult(RESULT_OK, intent);
    }

    // //////////////////////////////////////////////////
    // Override(s)
    // //////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_snooze);

        Intent intent = getIntent();
        // The hasExtra check lets a missing extra keep the field's default of 10.
        if (intent != null && intent.hasExtra("intent_extra_snooze")) {
            snoozeMinutes = intent.getIntExtra("intent_extra_snooze", 10);
        }

        navigationBar = (NavigationBar) findViewById(R.id.navBar);
        // The layout is shared with the fragment of this screen: this bar stands in for its toolbar.
        navigationBar.setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        navigationBar.setIcon(R.drawable.bar_icon_snooze);
        navigationBar.setTitle(R.string.title_activity_snooze);
        navigationBar.setButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                returnSnoozeResult();
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.snoozeList);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new SnoozeAdapter(this, snoozeMinutes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // The chosen position is stored in the adapter, and returnSnoozeResult reads it
                // from there rather than from the ListView's checked item.
                adapter.setSelected(position);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set here and super still handles the key, so back goes on closing the
        // screen but with RESULT_OK and the selection rather than a cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnSnoozeResult();
        }
        return super.onKeyDown(keyCode, event);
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
