/*
 * Hosts the message the session marks as current. onCreate shows it only when the session is
 * ON_SCREEN. The Text or Graphic dialog fragment is added under the "message_dialog" tag, and
 * fragments report taps through handleAction. handleAction tracks and reports the first
 * interaction, carries out the action (URL, email, nested creative or close), and usually ends
 * with closeMessage. closeMessage dismisses the creative in the session and finishes the activity.
 */
package com.brivirel.am3.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.brivirel.am3.AmState;
import com.brivirel.am3.engine.ApiConfig;
import com.brivirel.am3.engine.DeepLinks;
import com.brivirel.am3.engine.MessageSession;
import com.brivirel.am3.engine.SessionManager;
import com.brivirel.am3.model.ActionEntry;
import com.brivirel.am3.model.Campaign;
import com.brivirel.am3.model.CampaignSlot;
import com.brivirel.am3.model.Context2;
import com.brivirel.am3.model.FrequencyRule;
import com.brivirel.am3.model.action.Action;
import com.brivirel.am3.model.action.ActionType;
import com.brivirel.am3.model.action.EmailAction;
import com.brivirel.am3.model.action.UrlAction;
import com.brivirel.am3.model.creative.Creative;
import com.brivirel.am3.model.creative.CreativeType;
import com.brivirel.am3.util.AdjustTracker;
import com.brivirel.am3.util.Logger2;

import java.util.List;

public class MessageActivity extends FragmentActivity {

	/**
	 * The slot on screen. Its skippable flag is set to true after the first handled action, so
	 * later actions are neither tracked nor reported again.
	 */
	private CampaignSlot request;
	private MessageSession session;
	private ApiConfig eventSink;

	private void loadRequest(MessageSession session) {
		request = session.getCurrentCreative();
	}

	private void sendEmail(EmailAction action) {
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_EMAIL,  new String[] {action.getAddress()});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, action.getSubject());
			emailIntent.putExtra(Intent.EXTRA_TEXT, action.getBody());
			startActivity(emailIntent);
		} catch (Exception e) {
			Logger2.logError(e);
		}
	}
	
	private void openUrlTracked(UrlAction action) {
		openUrl(action, true);
	}
	private void openUrlUntracked(UrlAction action) {
		openUrl(action, false);
	}
	private void openUrl(UrlAction action, boolean track) {
		String url = action.getUrl();
		if (TextUtils.isEmpty(url)) {
			Campaign message = request.getCampaign();
			if (message.getActions() != null) {
				UrlAction loadedAction = (UrlAction) message.getActions().get(action.getType());
				if (loadedAction != null) {
					url = loadedAction.getUrl();
				}
			}
			if (TextUtils.isEmpty(url)) {
				url = message.getTag();
			}
		}
		
		if (track) {
			AdjustTracker.handleDeepLink(url);	
		}
		
		if (!TextUtils.isEmpty(url)) {
			if (DeepLinks.isDeepLink(url)) {
				DeepLinks.handle(url);
			} else {
				try {
					Intent openIntent = new Intent(Intent.ACTION_VIEW);
					if (url.startsWith("www.")) {
						url = "http://" + url;
					}
					openIntent.setData(Uri.parse(url));
					startActivity(openIntent);
				} catch (Exception e) {
					Logger2.logError(e);
				}
			}
		} else {
			Logger2.debug("No url to open");
		}
	}

	private boolean showNestedCreative(Creative creative) {
		// The nested slot copies the current one but has no frequency rule and is repeatable, not
		// skippable and enabled. A true return from the session means the creative was shown, so
		// handleAction leaves the activity open.
		CampaignSlot nestedRequest = new CampaignSlot(request);
		
		nestedRequest.setCreative(creative);
		nestedRequest.setFrequency((FrequencyRule) null);
		nestedRequest.setRepeatable(true);
		nestedRequest.setSkippable(false);
		nestedRequest.setEnabled(true);
		
		return session.showNestedCreative(nestedRequest);
	}

	/**
	 * The "click" and "impression" triggers are checked separately, so one action can record both.
	 */
	private void trackAction(Action action) {
		if (action != null) {
			List<String> triggers = action.getTriggers();
			if (triggers != null) {
				if (triggers.contains("click")) {
					session.getPlacementTracker().trackClick(getMessage(), getPlacement());
				}
				if (triggers.contains("impression")) {
					session.getPlacementTracker().trackImpression(getMessage(), getPlacement());
				}
			}
		}
	}
	
	private void applyOrientation() {
		// Orientation extra: 0 is sensor landscape, 1 is sensor portrait, and a missing extra (-1)
		// or any other value leaves it unspecified.
		int orientation = getIntent().getIntExtra("orientation", -1);
		switch (orientation) {
		case 0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			break;
		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		}
	}
	
	// Public interface

	protected void showDialog() {
		FragmentManager fm = getSupportFragmentManager();
		DialogFragment dialogFragment = null;
		// Only Text and Graphic creatives get a fragment; for any other type nothing is shown.
		// dismissDialog and isDialogShowing look the fragment up by the same tag.
		Creative creative = getCreative();
		if (creative.getType2() == CreativeType.Text) {
			dialogFragment = new TextMessageFragment();
		} else if (creative.getType2() == CreativeType.Graphic) {
			dialogFragment = new GraphicMessageFragment();
		}
		if (dialogFragment != null) {
			dialogFragment.show(fm, "message_dialog");
		}
	}
	
	protected void handleAction(ActionEntry action) {
		// A null entry, such as a button without an action, closes the message without tracking.
		if (action == null) {
			closeMessage();
		} else {
			handleAction(action.getAction());
		}
	}
	
	protected void handleAction(Action action) {
		boolean closeDialog = true;
		// A slot that is not yet skippable counts its first interaction: the placement only when
		// the slot is not repeatable, then the creative's own triggers and a report of the
		// creative.
		if (!request.isSkippable()) {
			if (!request.isRepeatable()) {
				session.getPlacementTracker().trackPlacement(getPlacement()
						.getSpot()
						.getKey()
				);
			}
			trackAction(getCreative());
			reportAction(getCreative(), "_1d6b5aac3ee656f48a18fcaae17b5503");
		}

		if (action == null) {
			closeMessage();
		} else {
			// Non-creative actions are reported before they run and again, with their triggers,
			// after. A nested creative is left to report itself. Example: a first Url tap on a
			// non-repeatable slot tracks the placement, reports the creative, reports the action,
			// opens the URL, tracks and reports the action, then closes.
			if (!request.isSkippable()) {
				if (action.getType() != ActionType.Creative) {
					reportAction(action, "_db0ab7c959c027987ac120a6f8ddf73e");
				}
			}
			// Blocking keeps the activity open after opening its URL, and Creative keeps it open
			// when the nested creative was shown; Url, Email and Close fall through to
			// closeMessage.
			switch(action.getType()) {
			case Creative:
				closeDialog = !showNestedCreative((Creative) action);
				break;
			case Url:
				openUrlTracked((UrlAction) action);
				break;
			case Blocking:
				openUrlUntracked((UrlAction) action);
				closeDialog = false;
				break;
			case Email:
				sendEmail((EmailAction) action);
				break;
			case Close:
				break;
			// Close by default
			default:
				break;
			}
			if (!request.isSkippable() && action.getType() != ActionType.Creative) {
				trackAction(action);
				reportAction(action, "_1d6b5aac3ee656f48a18fcaae17b5503");
			}
			// Set after the first handled action, so further taps in the same dialog are not
			// counted again.
			request.setSkippable(true);
			
			if (closeDialog) {
				closeMessage();
			}
		}
	}	

	/**
	 * A null action is ignored. Reports go through the session's spot storage, tagged with the
	 * slot's schedule.
	 */
	public void reportAction(Action action, String event) {
		if (action != null) {
			session.getSpotStorage().sendActionValue(request.getSchedule(), action, event);
		}
	}

	protected void dismissDialog() {
		DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("message_dialog");
		if (dialogFragment != null) {
			dialogFragment.dismiss();
		}
	}

	/**
	 * Checks only that a fragment with the tag exists, not that its dialog is visible.
	 */
	protected boolean isDialogShowing() {
		DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("message_dialog");
		return (f != null);
	}

	public Context2 getPlacement() {
		return request.getSchedule();
	}

	public Creative getCreative() {
		return request.getCreative();
	}

	public Campaign getMessage() {
		return request.getCampaign();
	}

	public void closeMessage() {
		// Uses the session looked up now rather than the field, so it works from onCreate paths
		// where the field is null. finish runs in every case.
		MessageSession session = SessionManager.getInstance().getSession();
		if (session != null) {
			session.dismissCreative();
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// While a dialog fragment exists, back does nothing here; the non-cancelable dialogs leave
		// closing to handleAction.
		if (!isDialogShowing()) {
			closeMessage();
		}
	}
	
	// Activity lifecycle
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = SessionManager.getInstance().getSession();
		// With no session, or a session not ON_SCREEN, the activity closes at once.
		if (session != null && session.getState() == AmState.ON_SCREEN) {
			applyOrientation();
			loadRequest(session);
			eventSink = session.getApiConfig();
			if (request == null) {
				closeMessage();
				return;
			}
			// After a recreation the fragment manager restores the tagged fragment, and this check
			// keeps a second dialog from being added on top of it.
			if (!isDialogShowing()) {
				showDialog();
			}
		} else {
			closeMessage();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MessageSession session = SessionManager.getInstance().getSession();
		if (session == null) {
			closeMessage();
		} else {
			loadRequest(session);
			if (request == null) {
				closeMessage();
				return;
			}
			if (isDialogShowing()) {
				dismissDialog();
			}
			showDialog();
		}
	}
}
