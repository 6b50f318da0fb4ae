/*
 * Text creative: title, message, an optional secondary (cancel) button and a list of action
 * buttons, each parsed into an ActionEntry. TextMessageFragment reads these to build an alert
 * dialog.
 */
package com.brivirel.am3.model.creative;

import com.brivirel.am3.model.ActionEntry;
import com.brivirel.am3.util.Logger2;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextCreative extends Creative {
	private String title;
	private String message;
	private ActionEntry secondaryButton;
	private List<ActionEntry> buttons;
	
	/**
	 * Title and message default to "" when absent. Any exception, such as an array element that is
	 * not an object, is logged and returns null.
	 */
	public static TextCreative fill(TextCreative creative, JSONObject obj) {
		try {
			creative.title = obj.optString("_965a992a35ca6e409f4094562bc61fb6");
			creative.message = obj.optString("_3f40a35ba9c3476dee80106bf86ab36e");
			
			JSONObject cancel = obj.optJSONObject("_8de86f02021edc2b06102af75ca7b750");
			if (cancel != null) {
				creative.secondaryButton = ActionEntry.parse(cancel);
			}
			
			JSONArray actionButtons = obj.optJSONArray("_91c2d189b67f85e68cf8668de55f3d44");
			// The button list is created only for a non-empty array, so it stays null otherwise.
			// Entries whose ActionEntry.parse returns null are dropped, so the list may end up
			// empty.
			if (actionButtons != null && actionButtons.length() > 0) {
				creative.buttons = new LinkedList<ActionEntry>();
				for (int i = 0; i < actionButtons.length(); i++) {
					ActionEntry entry = ActionEntry.parse(actionButtons.getJSONObject(i));
					if (entry != null) {
						creative.buttons.add(entry);
					}
				}
			}
		} catch (Exception e) {
			Logger2.logError(e);
			creative = null;
		}
		
		return creative;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public ActionEntry getSecondaryButton() {
		return secondaryButton;
	}

	public List<ActionEntry> getButtons() {
		return buttons;
	}
}
