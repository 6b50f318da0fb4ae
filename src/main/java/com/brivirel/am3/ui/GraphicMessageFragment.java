/*
 * Shows a graphic creative as a non-cancelable dialog holding an image. CreativeSizer loads the
 * image through Glide. If loading fails the whole message closes. Once the image is ready, the
 * image starts taking clicks and the close button appears, but only when a close action exists.
 * Every click is passed to MessageActivity.handleAction.
 */
package com.brivirel.am3.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.brivirel.am3.R;
import com.brivirel.am3.engine.CreativeSizer;
import com.brivirel.am3.model.action.Action;
import com.brivirel.am3.model.creative.GraphicCreative;
import com.brivirel.am3.util.UrlCacheKey;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 *  Graphic creative fragment
 */

public class GraphicMessageFragment extends MessageFragment implements View.OnClickListener {
	private ImageView creativeView;
	private ImageButton closeButton;
	private View rootView;

	/**
	 * The getActivity null check covers a fragment that is already detached when the callback
	 * fires. Returning false from both callbacks leaves Glide's default handling in place.
	 */
	private void loadImage(ImageView creativeView) {
		CreativeSizer.loadInto(creativeView, getCreative(), getRequest().getIndex(),
			new RequestListener<UrlCacheKey, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, UrlCacheKey model, Target<GlideDrawable> target, boolean isFirstResource) {
					MessageActivity activity = (MessageActivity) getActivity();
					if (activity != null) {
						activity.closeMessage();
					}
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, UrlCacheKey model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					if (getCreative().getCloseAction() != null) {
						closeButton.setVisibility(View.VISIBLE);
					}
					// The image's click listener is attached only after the image loads, so
					// tapping an empty placeholder never fires the click action.
					GraphicMessageFragment.this.creativeView.setOnClickListener(GraphicMessageFragment.this);
					return false;
				}
			}
		);
	}

	/**
	 * The close button and the root view share one listener, so a tap outside the image acts like
	 * the close button.
	 */
	private View buildView() {
		View view = View.inflate(getActivity(), R.layout.am3g_fragment_graphic_message, null);

		closeButton = (ImageButton) view.findViewById(R.id.closeBtn);
		closeButton.setOnClickListener(this);

		creativeView = (ImageView) view.findViewById(R.id.creative);
		rootView = view.findViewById(R.id.root);
		rootView.setOnClickListener(this);

		loadImage(creativeView);
		return view;
	}

	@Override
	protected GraphicCreative getCreative() {
		return (GraphicCreative) super.getCreative();
	}

	@Override
	public void onClick(View v) {
		MessageActivity activity = (MessageActivity) getActivity();
		int id = v.getId();
		// When the click action is null, handleAction still records the creative and then closes
		// the message.
		if (id == R.id.creative) {
			activity.handleAction(getCreative().getClickAction());
		} else if (id == R.id.closeBtn || id == R.id.root) {
			// Without a close action, taps on the root or on the close button do nothing, and the
			// message stays open.
			Action close = getCreative().getCloseAction();
			if (close != null) {
				activity.handleAction(close);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		GraphicCreative creative = getCreative();
		Dialog dialog = null;
		// When no creative is available, the fragment is told not to show a dialog, it dismisses
		// itself, and null is returned.
		if (creative == null) {
			setShowsDialog(false);
			dismiss();
		} else {
			// The dialog is non-cancelable, so back and outside touches cannot dismiss it; it
			// closes only through handleAction.
			setCancelable(false);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AM3G_GraphicDialog);
			View view = buildView();
			builder.setView(view);

			dialog = builder.create();
		}

		return dialog;
	}
}
