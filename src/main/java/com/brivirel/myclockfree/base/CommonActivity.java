/*
 * Plain Activity base that hands every lifecycle step and the options menu to a per-activity
 * CommonLifecycleHelper, so subclasses share that behaviour just by extending it. The helper is
 * built in onCreate and used by each later callback, and both menu callbacks return whatever the
 * helper returns.
 */
package com.brivirel.myclockfree.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class CommonActivity extends Activity {

    private CommonLifecycleHelper mCommonLifecycleHelper;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Built here because the framework always runs onCreate before the other callbacks, and
        // each of them dereferences this field.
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
        // The helper is paused before super, while the activity is still resumed. Every other step
        // runs after super.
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
        return mCommonLifecycleHelper.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return mCommonLifecycleHelper.onOptionsItemSelected(menuItem);
    }

}
