/*
 * ListActivity base that creates a CommonLifecycleHelper in onCreate and forwards start, resume,
 * pause, stop and destroy to it. The helper is paused before super, and every other step runs
 * after super.
 */
package com.brivirel.myclockfree.base;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class CommonListActivity extends ListActivity {
    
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
        // The helper fills the menu but its result is ignored, so ListActivity's own return
        // decides whether the menu is displayed. Item selection below returns the helper's answer
        // directly.
        mCommonLifecycleHelper.onCreateOptionsMenu(menu);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return mCommonLifecycleHelper.onOptionsItemSelected(menuItem);
    }
    
}
