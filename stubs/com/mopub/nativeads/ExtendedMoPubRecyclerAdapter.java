/*
 * Stand-in for the ads library's MoPub recycler adapter, which places native ads among the rows of
 * a wrapped adapter. The stand-in MoPubNative never fills an ad, so no ad row is ever placed: it
 * shows the wrapped adapter's rows as they are.
 */
package com.mopub.nativeads;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ExtendedMoPubRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter mOriginalAdapter;
    private final List<MoPubAdRenderer> mRenderers = new ArrayList<>();

    public ExtendedMoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter originalAdapter) {
        mOriginalAdapter = originalAdapter;
        originalAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public ExtendedMoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter originalAdapter,
                                        MoPubNativeAdPositioning.MoPubClientPositioning adPositioning) {
        this(activity, originalAdapter);
    }

    public ExtendedMoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter originalAdapter,
                                        MoPubNativeAdPositioning.MoPubServerPositioning adPositioning) {
        this(activity, originalAdapter);
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        mRenderers.add(renderer);
    }

    /**
     * Makes the holder of an ad row with the given renderer.
     */
    protected RecyclerView.ViewHolder a(Context context, MoPubAdRenderer adRenderer, ViewGroup parent) {
        return new RecyclerView.ViewHolder(adRenderer.createAdView(context, parent)) {
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mOriginalAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mOriginalAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return mOriginalAdapter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mOriginalAdapter.getItemCount();
    }
}
