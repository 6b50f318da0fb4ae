/*
 * Graphic creative: optional click and close actions, plus frame and overlay lists of
 * FrequencyRule entries parsed from JSON objects whose keys are integers. Parsing is all or
 * nothing: any failure logs the error and returns null.
 */
package com.brivirel.am3.model.creative;

import com.brivirel.am3.model.FrequencyRule;
import com.brivirel.am3.model.action.Action;
import com.brivirel.am3.util.Logger2;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class GraphicCreative extends Creative {
	private List<FrequencyRule> frames;
	private List<FrequencyRule> overlays;
	private Action clickAction;
	private Action closeAction;
	
	/**
	 * Exceptions from the nested Action.parse calls or from a non-numeric list key are caught
	 * here. The null returned then makes Creative.parseCreative return null too.
	 */
	public static GraphicCreative fill(GraphicCreative creative, JSONObject obj) {
		try {
			JSONObject click = obj.optJSONObject("_3b4a6882322c44cb423658c715e9f163");
			if (click != null) {
				creative.clickAction = Action.parse(click);
			}
			
			JSONObject close = obj.optJSONObject("_85638d1cbd0926b0e0fb5b88ba206d1f");
			if (close != null) {
				creative.closeAction = Action.parse(close);
			}

			creative.frames = parseList(obj, "_77eda41b5997d32e1d328bdcbdcbb1fc");
			creative.overlays = parseList(obj, "_1be2b16544750dc657ae0a0608010296");
		} catch (Exception e) {
			Logger2.logError(e);
			creative = null;
		}
		
		return creative;
	}
	
	/**
	 * Gives null when the object is absent. Otherwise each key is parsed as an int and passed to
	 * FrequencyRule.parse with its value. For example, {"0": {...}, "3": {...}} yields rules with
	 * indexes 0 and 3. The list order follows the JSONObject's key iteration, so callers should
	 * not rely on numeric order.
	 */
	private static List<FrequencyRule> parseList(JSONObject obj, String objName) {
		List<FrequencyRule> list = null;
		JSONObject listObj = obj.optJSONObject(objName);
		if (listObj != null) {
			list = new LinkedList<FrequencyRule>();
			final Iterator<String> it = listObj.keys();
			while (it.hasNext()) {
				String key = it.next();
				list.add(FrequencyRule.parse(listObj.optJSONObject(key), Integer.parseInt(key)));
			}
		}
		return list;
	}

	public Action getClickAction() {
		return clickAction;
	}

	public Action getCloseAction() {
		return closeAction;
	}

	public List<FrequencyRule> getFrames() {
		return frames;
	}

	public List<FrequencyRule> getOverlays() {
		return overlays;
	}
}
