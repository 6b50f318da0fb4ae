/*
 * Turns a JSON action description into an Action. parse reads the type name and hands over to
 * parseOfType, which builds the subtype and then fills the fields that every action shares. The
 * shared fields are the trigger names and the raw parameter JSON.
 */
package com.brivirel.am3.model.action;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.brivirel.am3.model.creative.Creative;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Action {
	protected ActionType type;
	protected List<String> triggers;
	protected Map<String, String> params; //param name -> param json as string
	
	/**
	 * Url and Blocking both yield a UrlAction, Close yields a bare Action, and Creative hands the
	 * whole object to Creative.parseCreative. A null from a sub-parser is returned as is.
	 */
	public static Action parseOfType(ActionType type, JSONObject obj) throws JSONException {
		Action action = null;
		
		switch(type) {
		case Url:
		case Blocking:
			action = UrlAction.parseUrl(type, obj);
			break;
		case Email:
			action = EmailAction.parseEmail(type, obj);
			break;
		case Close:
			action = new Action();
			break;
		case Creative:
			action = Creative.parseCreative(obj);
			break;
		}
		
		if (action != null) {
			// The type is set here, after the subtype is built. This is why sub-parsers can ignore
			// their type argument.
			action.type = type;
			JSONArray triggers = obj.optJSONArray("_c4ec79cf75501009a4d4e662c259c311");
			// The trigger list is created only for a non-empty array, so it stays null when the
			// array is absent or empty; callers must check for null.
			if (triggers != null && triggers.length() > 0) {
				action.triggers = new LinkedList<String>();
				for (int i = 0; i < triggers.length(); i++) {
					action.triggers.add(triggers.getString(i));
				}
			}
			
			JSONObject params = obj.optJSONObject("_a70dbb69652bd021528be178f2533672");
			if (params != null && params.length() > 0) {
				action.params = new HashMap<String, String>(params.length());
				Iterator<String> it = params.keys();
				while(it.hasNext()) {
					String name = it.next();
					// Each parameter value must itself be a JSON object, which is stored as its
					// string form. A non-object value makes getJSONObject throw JSONException, and
					// that ends the parse.
					action.params.put(name, params.getJSONObject(name).toString());
				}
			}
		}
		
		return action;
	}
	
	public static Action parse(JSONObject obj) throws JSONException {
		// optString gives an empty string when the key is absent, so fromName receives "" rather
		// than null.
		ActionType type = ActionType.fromName(obj.optString("_b5f4fe1dda8be9e9f969808ee59813d2"));
		return parseOfType(type, obj);
	}
	
	public ActionType getType() {
		return type;
	}
	
	public List<String> getTriggers() {
		return triggers;
	}
	
	public Map<String, String> getParams() {
		return params;
	}
}
