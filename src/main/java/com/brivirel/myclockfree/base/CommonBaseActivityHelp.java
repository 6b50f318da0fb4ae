/*
 * Abstract BaseActivityHelp subclass that mirrors the plain base activity. A CommonLifecycleHelper
 * is created in onCreate, and each later lifecycle callback and both menu callbacks are forwarded
 * to it, with the menu results taken from the helper. Subclasses that override these methods must
 * call super, or the helper misses that step.
 */
package com.brivirel.myclockfree.base;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.brivirel.help.BaseActivityHelp;

public abstract class CommonBaseActivityHelp extends BaseActivityHelp {
    
    private CommonLifecycleHelper commonLifecycleHelper;
    
    @Override
    @TargetApi(9)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        commonLifecycleHelper = new CommonLifecycleHelper(this);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        commonLifecycleHelper.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        commonLifecycleHelper.onResume();
    }
    
    @Override
    protected void onPause() {
        // The helper pauses before the superclass, the reverse of start, resume, stop and destroy,
        // which all run super first.
        commonLifecycleHelper.onPause();
        
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        commonLifecycleHelper.onStop();

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        commonLifecycleHelper.onDestroy();

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return commonLifecycleHelper.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return commonLifecycleHelper.onOptionsItemSelected(menuItem);
    }
    
}
