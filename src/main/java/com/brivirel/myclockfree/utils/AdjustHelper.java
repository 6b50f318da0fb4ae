/*
 * Wraps the Adjust SDK. startTracking configures the SDK, choosing the sandbox or production
 * environment from Const.DEBUG. It also registers an attribution listener that saves the campaign
 * name under "adjust_tail" in the "AdjustPromoHelper" preferences. Each track method picks an
 * event token from the market, the build or the ad-free state, adds callback parameters and passes
 * the event to trackEvent. trackEvent either sends the event or holds it in pendingEvents until
 * the A/B test data allows sending. trackCampaign reads the saved tail, so until the listener has
 * stored one its campaign id uses "Organic". resumeTracking and pauseTracking forward lifecycle
 * callbacks to the SDK.
 */
package com.brivirel.myclockfree.utils;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.anjlab.android.iab.v3.SkuDetails;
import com.brivirel.am3.AmSdk;
import com.brivirel.campaign.CampaignTracker;
import com.brivirel.helpmorelib.HelpMoreManger;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.data.AbTestData;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdjustHelper {
    /**
     * Holds events while an A/B test is shown but not yet complete with a track id. It is static
     * and in memory only, so held events stay for the life of the process and are gone if the
     * process ends before a later send.
     */
    private static final List<AdjustEvent> pendingEvents = new ArrayList<AdjustEvent>();
    private static final Map<String, String> callbackTokens = new HashMap<String, String>(4);

    static {
        callbackTokens.put("gp:com.brivirel.weatherlive", "YOUR_CALLBACK_TOKEN_1");
        callbackTokens.put("gp:com.brivirel.weatherlive.free", "YOUR_CALLBACK_TOKEN_2");
        callbackTokens.put("gp:com.brivirel.myclock", "YOUR_CALLBACK_TOKEN_3");
        callbackTokens.put("gp:com.brivirel.myclockfree", "YOUR_CALLBACK_TOKEN_4");
    }




    public static void resumeTracking(){
        Adjust.onResume();
    }

    public static void pauseTracking(){
        Adjust.onPause();
    }

    public static void startTracking(Context context){
        // Debug builds report to the sandbox environment with verbose SDK logs; other builds
        // report to production and log only errors.
        String environment = Const.DEBUG ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", environment);
        // Lets the SDK keep sending its queued events while the app is in the background.
        config.setSendInBackground(true);
        config.setLogLevel(Const.DEBUG ? LogLevel.VERBOSE : LogLevel.ERROR);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // Logged at error level because AppLog.logError prints in every build, unlike the
                // debug helpers.
                AppLog.logError("ClockAdjustHelper", "attribution: " + attribution);
                AppLog.logError("ClockAdjustHelper", "attribution.campaign: " + attribution.campaign);
                AppLog.logError("ClockAdjustHelper", "attribution.network: " + attribution.network);
                // tail falls back to "Organic" for a null or empty campaign, and tail is what gets
                // stored below.
                String tail = attribution.campaign != null && attribution.campaign.length() > 0 ? attribution.campaign : "Organic";

                // apply() writes asynchronously, and trackCampaign reads this key. A campaign
                // tracked before the write finishes can still see the earlier value or "Organic".
                ClockApplication.getInstance()
                        .getSharedPreferences("AdjustPromoHelper", Context.MODE_PRIVATE)
                        .edit()
                        .putString("adjust_tail", tail)
                        .apply();
                // AmSdk receives the raw campaign, which may be null or empty, while
                // HelpMoreManger receives the fallback tail.
                AmSdk.log(attribution.campaign);
                HelpMoreManger.setAdjustCampaignName(tail);
            }
        });

        // Starts the SDK with the config built above. Call this before the track methods so their
        // events use this environment and listener.
        Adjust.onCreate(config);
    }

    public static void trackPurchase(SkuDetails skuDetails, double price){

        // OEM-market builds use a separate purchase token.
        String eventToken = Const.isOemMarket() ? "3vc0uo" : "xcdrtu";
        AdjustEvent e = new AdjustEvent(eventToken);
        // The callback parameters carry the SKU's own currency and price. The revenue below uses
        // the caller's price labelled USD, so the two can differ.
        e.addCallbackParameter("store_currency", skuDetails.currency);
        e.addCallbackParameter("amount", String.valueOf(skuDetails.priceValue));
        e.addCallbackParameter("assetName", skuDetails.productId);
        e.setRevenue(price, "USD");

        trackEvent(e);
    }

    public static void trackInstallOrigin(String origin){
        // Only paid builds report the install origin; in other builds this method does nothing.
        if(Const.isPaidBuild()) {
            final AdjustEvent event = new AdjustEvent("6vcclk");
            event.addCallbackParameter("installorigin", origin);

            trackEvent(event);

            AppLog.logDebug("ADJUST_HELPER", "sendInstallOrigin: " + origin);
        }
    }



    /**
     * Sends at once when no A/B test is shown, or when the test is complete with a non-empty track
     * id, which is attached as "ldtrackid". Otherwise the event is queued in pendingEvents and
     * false is returned. Queued events go out, by the same rule, after the next event is sent.
     */
    private static boolean trackEvent(AdjustEvent event){
        boolean sentBySdk = false;

        if(!AbTestData.shouldShowAbTest()){
            Adjust.trackEvent(event);
            sentBySdk = true;
        } else if(AbTestData.getInstance().isComplete() && !TextUtils.isEmpty(AbTestData.getInstance().getLdTrackId())){
            event.addCallbackParameter("ldtrackid", AbTestData.getInstance().getLdTrackId());
            Adjust.trackEvent(event);
            sentBySdk = true;
        } else {
            // The event is held, not dropped. It goes out only when a later trackEvent call
            // succeeds in sending.
            pendingEvents.add(event);
        }

        if (sentBySdk && !pendingEvents.isEmpty()) {
            // The list is copied and cleared before resending because each recursive trackEvent
            // may add to pendingEvents again, and iterating the live list while it changes would
            // throw ConcurrentModificationException. The newest event goes first: with A and B
            // held, sending C gives the order C, A, B.
            List<AdjustEvent> held = new ArrayList<AdjustEvent>(pendingEvents);
            pendingEvents.clear();
            for (AdjustEvent pending : held) {
                trackEvent(pending);
            }
        }

        // True only when this event itself reached the SDK; false means it was queued.
        return  sentBySdk;
    }

    public static void trackLaunch(){
        // Free builds outside the Amazon market use an OEM-dependent token. Paid builds and every
        // Amazon build share one token.
        if (!Const.isAmazonMarket() && Const.free) {
            trackEvent(new AdjustEvent(Const.isOemMarket() ? "un39p3" : "2sdnjs"));
        } else {
            trackEvent(new AdjustEvent("bqxot6"));
        }
    }

    public static void trackRegistration() {
        String adjustEventRegistrationToken;
        // The token depends on whether the user is ad-free.
        if (!ClockApplication.getInstance().isAdFree()) {
            adjustEventRegistrationToken = "safafz";
        } else {
            adjustEventRegistrationToken = "bi42cu";
        }
        trackEvent(new AdjustEvent(adjustEventRegistrationToken));
    }

    public static void trackCampaign(){
        String skuId = null;

        // skuId stays null on any market other than Google, Samsung or Amazon, and then nothing is
        // sent.
        if (Const.isGoogleMarket()) {
            skuId = (Const.isFreeBuild() ? (Const.isOemMarket() ? "^BUX^hdcCVZ^^^" : "^BUX^hdcBTP^^^") : "^BUY^hdcBUI^^^");
        } else if (Const.isSamsungMarket()) {
            skuId = Const.isFreeBuild() ? "^BUY^hdcBTP^^^" : "^BUY^hdcBTP^^^";
        } else if (Const.isAmazonMarket()) {
            skuId = Const.isFreeBuild() ? "^BUY^hdcBTP^^^" : "^BUY^hdcBTP^^^";
        }

        if (null != skuId) {

            // Defaults to "Organic" until attribution has been saved, which matches the listener's
            // own fallback.
            final String tail = ClockApplication.getInstance()
                    .getSharedPreferences("AdjustPromoHelper", Context.MODE_PRIVATE)
                    .getString("adjust_tail", "Organic");

            final String campaignUid = CampaignTracker.buildCampaignId(skuId, tail);

            final AdjustEvent event = new AdjustEvent(Const.isOemMarket() ? "rim9sk" : "sxx499");
            event.addCallbackParameter("campaign_name", campaignUid);
            // This goes through trackEvent, so it may be queued; the sendCampaign call below runs
            // either way.
            trackEvent(event);

            // A final copy is needed because the lambda cannot capture skuId, which is reassigned
            // above.
            final String skuIdFinal = skuId;
            // send the campaign in the background
            Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                // Skips the work if the subscription was disposed before the io thread ran it.
                if (emitter.isDisposed()) {
                    return;
                }
                CampaignTracker.sendCampaign("2ot9kp", skuIdFinal, tail);
                emitter.onComplete();
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
        }
    }
}
