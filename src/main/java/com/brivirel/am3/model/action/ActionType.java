package com.brivirel.am3.model.action;

/**
 * The key names an action in a campaign's action map, the value is the type field of an action
 * object.
 */
public enum ActionType {
	Url("url", "url"),
	Blocking("blocking", "blocking"),
	Email("email", "email"),
	Close("close", "close"),
	Creative("creative", "creative");

	private String key;
	private String value;

	ActionType(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * Returns null for an unknown or null name.
	 */
	public static ActionType fromName(String value) {
		for (ActionType item : ActionType.values()) {
			if (item.value.equals(value)) {
				return item;
			}
		}
		return null;
	}

	public static ActionType fromKey(String key) {
		for (ActionType item : ActionType.values()) {
			if (item.key.equals(key)) {
				return item;
			}
		}
		return null;
	}
}
