/*
 * Stand-in for the MoPub SDK's full-screen ad activity: it shows the interstitial's plain
 * placeholder with a Close button.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubActivity extends Activity {

    private static MoPubInterstitial sShowing;
    private MoPubInterstitial mInterstitial;

    /**
     * The SDK hands its ad over in intent extras; here the interstitial goes through a static
     * field, so a second start before the first onCreate replaces it, and that first activity gets
     * the second interstitial while the later one gets null.
     */
    static void start(Activity activity, MoPubInterstitial interstitial) {
        sShowing = interstitial;
        activity.startActivity(new Intent(activity, MoPubActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInterstitial = sShowing;
        sShowing = null;

        FrameLayout root = new FrameLayout(this);
        TextView ad = PlaceholderAd.create(this);
        ad.setTextSize(48);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitial != null) {
                    mInterstitial.onClicked();
                }
            }
        });
        root.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInterstitial != null) {
            mInterstitial.onDismissed();
            mInterstitial = null;
        }
    }
}
