package com.brivirel.am3.model.creative;

public enum CreativeType {
	Text("text"),
	Graphic("graphic");

	private String value;

	CreativeType(String value) {
		this.value = value;
	}

	/**
	 * Returns null for an unknown or null name.
	 */
	public static CreativeType fromName(String value) {
		for (CreativeType item : CreativeType.values()) {
			if (item.value.equals(value)) {
				return item;
			}
		}
		return null;
	}
}
