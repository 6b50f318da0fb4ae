/*
 * Support-library FragmentActivity base that forwards lifecycle and menu callbacks to a
 * CommonLifecycleHelper created in onCreate. Unlike the plain base, the helper can add menu items
 * but the return value comes from FragmentActivity. Item selection still returns the helper's
 * answer, so selections are not passed on to FragmentActivity.
 */
package com.brivirel.myclockfree.base;

import android.content.ContentResolver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

public class CommonFragmentActivity extends FragmentActivity {
    
    private ContentResolver mContentResolver;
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
        
        this.getWindow();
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
        // The helper's boolean is discarded. Super decides whether the menu is shown, which also
        // lets attached fragments add their own items.
        mCommonLifecycleHelper.onCreateOptionsMenu(menu);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return mCommonLifecycleHelper.onOptionsItemSelected(menuItem);
    }
}
