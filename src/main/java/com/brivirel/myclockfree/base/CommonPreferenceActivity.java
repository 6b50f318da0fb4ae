/*
 * PreferenceActivity base that forwards lifecycle and menu callbacks to a CommonLifecycleHelper
 * and can wrap the preference list under a custom bar. addActionBar must run after the preference
 * ListView exists, since it moves that same view into a new content layout.
 */
package com.brivirel.myclockfree.base;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brivirel.myclock.R;

public class CommonPreferenceActivity extends PreferenceActivity {

    private CommonLifecycleHelper mCommonLifecycleHelper;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mCommonLifecycleHelper = new CommonLifecycleHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        mCommonLifecycleHelper.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        mCommonLifecycleHelper.onResume();
    }
    
    @Override
    protected void onPause() {
        mCommonLifecycleHelper.onPause();
        
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        mCommonLifecycleHelper.onStop();

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        mCommonLifecycleHelper.onDestroy();

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mCommonLifecycleHelper.onCreateOptionsMenu(menu);
        
        return super.onCreateOptionsMenu(menu); 
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return mCommonLifecycleHelper.onOptionsItemSelected(menuItem);
    }
    
    protected void addActionBar() {
        ListView lv = getListView();
        ViewGroup parent = (ViewGroup) lv.getParent();
        // The list is detached from its current parent first, because a view can belong to only
        // one parent before it is added to the new layout.
        parent.removeView(lv);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        // Width fills and height wraps, but weight 1 in the vertical layout gives the list all the
        // space left under the bar, so the bar keeps its natural height on top.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1.0f;
        ll.addView(getLayoutInflater().inflate(R.layout.action_bar_custom, null));
        ll.addView(lv, lp);
        
        if(ll != null) {
            // Padding is cleared on the list, found by its framework id inside the new layout,
            // before that layout becomes the content view.
            ListView view = ((ListView) ll.findViewById(android.R.id.list));
            if(view != null) {
                view.setPadding(0, 0, 0, 0);
            }
        }
        
        setContentView(ll);
    }
    
}
