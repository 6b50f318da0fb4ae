/*
 * Shows loaded native ads as RecyclerView rows, ordered by the position each ad's house-ad config
 * assigns. putItem rewrites cross-promotion click URLs with a rebuilt campaign id, stores the ad
 * in a TreeMap keyed by that position, and announces an insert or change at the matching row
 * index. getAdByPosition turns a row index back into an ad by walking the map in ascending key
 * order. onBindViewHolder uses it to fill the title, call-to-action and image and to hand the row
 * view to the ad, with the layout chosen by isTopBanner.
 */
package com.brivirel.helpmorelib.ads;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirel.campaign.CampaignTracker;
import com.brivirel.helpmorelib.R;
import com.brivirel.helpmorelib.settings.MainSettings;
import com.brivirel.helpmorelib.util.HouseAdItemConfig;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class BannerWallAdapter extends RecyclerView.Adapter<BannerWallAdapter.RecommendedBannerViewHolder> {

    /**
     * Keys are config positions, not row indexes; ascending key order is the display order, and a
     * repeated key replaces the earlier ad.
     */
    private TreeMap<Integer, NativeAdWrapper> mData = new TreeMap<>();
    private static final int REGULAR_VIEW_TYPE = 0;
    private static final int TOP_BANNER_VIEW_TYPE = 1;
    /**
     * Marker strings in the click URL that bracket the URL-encoded application name read by
     * putItem.
     */
    private static final String CROSSPROMO_KEY = "Crosspromo__";
    private static final String ORGANIC_KEY = "_Organic";

    private ImageLoader mImageLoader;
    /**
     * Latches true the first time isTopBanner reports a top banner and is never reset.
     */
    private boolean isTopElementAvailable = false;

    public BannerWallAdapter() {
        super();

        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * The row index is the ad's rank among the keys, so with keys {0, 3, 7} index 2 returns the ad
     * under key 7; an index at or past the size returns null. Each call walks the map from the
     * start.
     */
    public NativeAd getAdByPosition(int position){
        int currentPosition = 0;
        for (Map.Entry<Integer, NativeAdWrapper> entry : mData
                .entrySet()) {
            if(currentPosition == position){
                return entry.getValue().getNativeAd();
            }
            currentPosition++;
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isTopBanner(position) ? TOP_BANNER_VIEW_TYPE : REGULAR_VIEW_TYPE;
    }

    public boolean isMainImageAvailable(int position){
        return false;
    }

    /**
     * Checks if item will be shown as a top banner
     */
    public boolean isTopBanner(int position) {
        // Only row 0 can qualify, and only when isMainImageAvailable returns true for it; as
        // written that method returns false, so this is false for every row.
        boolean isTopBanner = position == 0 && isMainImageAvailable(position);
        if(isTopBanner) {
            isTopElementAvailable = true;
        }
        return isTopBanner;
    }

    public boolean isTopElementAvailable() {
        return isTopElementAvailable;
    }

    @Override
    public void onBindViewHolder(RecommendedBannerViewHolder holder, int position) {
        final NativeAd nativeAdModel = getAdByPosition(position);
        // Every stored ad must have a StaticNativeAd base, or this cast throws; a row index past
        // the map size gives a null model here.
        final StaticNativeAd nativeAd = (StaticNativeAd) nativeAdModel
                .getBaseNativeAd();

        holder.description.setText(nativeAd.getTitle());

        String callToAction = nativeAd.getCallToAction();
        // An empty or missing call-to-action hides the button with GONE rather than showing a
        // blank label.
        if (!TextUtils.isEmpty(callToAction)) {
            holder.actionButton.setText(callToAction.toUpperCase());
            holder.actionButton.setVisibility(View.VISIBLE);
        } else {
            holder.actionButton.setVisibility(View.GONE);
        }

        // Top banners load the wide main image and regular rows the icon, both into the same
        // ImageView.
        mImageLoader.displayImage(isTopBanner(position) ? nativeAd.getMainImageUrl() : nativeAd.getIconImageUrl(), holder.adBanner);

        // prepare attaches the ad to this row's view; the listener is replaced on each bind, and
        // its click handler logs the destination URL, which putItem may have rewritten.
        nativeAdModel.prepare(holder.itemView);
        nativeAdModel
                .setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                    }

                    @Override
                    public void onClick(View view) {
                        Log.e("#URL", nativeAd.getClickDestinationUrl());
                    }
                });
    }

    @Override
    public RecommendedBannerViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Type 0 inflates the regular row layout and any other type the top-banner layout; both
        // must contain the three view ids the holder looks up.
        if(type == REGULAR_VIEW_TYPE) {
            return new RecommendedBannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_ad_recommended, parent, false));
        } else {
            return new RecommendedBannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_ad_recommended_top, parent, false));
        }
    }

    /**
     * When a click URL with both keys and a stored campaign exist, the app name is taken from
     * between the cross-promo key and the organic key. The campaign id is then rebuilt from it. For
     * example, "...Crosspromo__My%20App_Organic..." yields "My App".
     */
    public synchronized void putItem(NativeAdWrapper item) {
        StaticNativeAd nativeAd = (StaticNativeAd)item.getNativeAd().getBaseNativeAd();

        String campaign = MainSettings.getInstance().getAdjustCampaign();
        if(nativeAd.getClickDestinationUrl() != null && !TextUtils.isEmpty(campaign)
                && nativeAd.getClickDestinationUrl().contains(CROSSPROMO_KEY) && nativeAd.getClickDestinationUrl().contains(ORGANIC_KEY)) {
            int start = nativeAd.getClickDestinationUrl().indexOf(CROSSPROMO_KEY);
            int end = nativeAd.getClickDestinationUrl().indexOf(ORGANIC_KEY);
            String applicationName = nativeAd.getClickDestinationUrl().substring(start + CROSSPROMO_KEY.length(), end);

            try {
                // If decoding fails, the campaign is cleared, but the next step still rebuilds an
                // id from the undecoded name.
                applicationName = URLDecoder.decode(applicationName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                campaign = "";
            }

            try {
                campaign = CampaignTracker.buildCampaignId(applicationName, campaign);
                campaign = URLEncoder.encode(campaign, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                campaign = "";
            }

            // replaces everything from the cross-promo key onwards
            nativeAd.setClickDestinationUrl(nativeAd.getClickDestinationUrl().substring(0, start) + campaign);
        }

        HouseAdItemConfig conf = item.getHouseAdItemConfig();

        // Ads without a config go under key 0, so of several such ads only the latest is kept.
        int order = 0;
        if(conf != null){
            order = conf.mPosition;
        }
        // The previous ad for this key, if any, decides below between a changed and an inserted
        // row.
        NativeAdWrapper replaced = mData.put(order, item);

        // Finds the new key's adapter index in ascending order so the notice matches
        // getAdByPosition. For example, with keys {1, 4}, putting 3 gives index 1. A replaced
        // entry is announced as a changed row.
        int currentPosition = 0;
        for (Integer key : mData
                .keySet()) {
            if(key == order){
                if (replaced != null) {
                    notifyItemChanged(currentPosition);
                } else {
                    notifyItemInserted(currentPosition);
                }
                break;
            }
            currentPosition++;
        }
    }

    public class RecommendedBannerViewHolder extends RecyclerView.ViewHolder {
        public TextView description;
        public TextView actionButton;
        public ImageView adBanner;

        public RecommendedBannerViewHolder(final View itemView) {
            super(itemView);

            description = (TextView) itemView.findViewById(R.id.tv_description);
            actionButton = (TextView) itemView.findViewById(R.id.btn_install);
            adBanner = (ImageView) itemView.findViewById(R.id.iv_ad_banner);
        }

    }

}
