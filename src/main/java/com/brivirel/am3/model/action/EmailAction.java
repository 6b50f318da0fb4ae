/*
 * Builds the email action's subject, body and recipient address from JSON; MessageActivity turns
 * these into a send intent.
 */
package com.brivirel.am3.model.action;

import com.brivirel.am3.util.Logger2;

import org.json.JSONObject;

public class EmailAction extends Action {
	private String subject;
	private String body;
	private String address;
	
	/**
	 * optString falls back to "", so each field is non-null whenever parsing succeeds. Any
	 * exception is logged and yields null.
	 */
	public static EmailAction parseEmail(ActionType type, JSONObject obj) {
		EmailAction action = null;
		try {
			action = new EmailAction();
			action.subject = obj.optString("_89bec905ce72cec77d9f427e2c532eb5");
			action.body = obj.optString("_3f40a35ba9c3476dee80106bf86ab36e");
			action.address = obj.optString("_0da82ed04850a8ca71a8b6935c8fb1f2");
		} catch (Exception e) {
			Logger2.logError(e);
			action = null;
		}
		return action;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String getAddress() {
		return address;
	}
}
