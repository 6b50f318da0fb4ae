/*
 * Parses the action that opens a URL or deep link.
 */
package com.brivirel.am3.model.action;

import com.brivirel.am3.util.Logger2;

import org.json.JSONObject;

public class UrlAction extends Action {
	private String url;
	
	public static UrlAction parseUrl(ActionType type, JSONObject obj) {
		UrlAction action = null;
		try {
			action = new UrlAction();
			// The explicit null fallback leaves url null when the key is missing.
			// MessageActivity.openUrl then looks for a URL elsewhere.
			action.url = obj.optString("_27a9e5ce3cbcba7f71fc1b419dc2ebea", null);
		} catch (Exception e) {
			Logger2.logError(e);
			action = null;
		}
		return action;
	}

	public String getUrl() {
		return url;
	}
}
