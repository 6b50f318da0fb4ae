/*
 * Holds a named map from a string key to lists of creatives; it is filled only through its
 * setters.
 */
package com.brivirel.am3.model.creative;

import java.util.List;
import java.util.Map;

public class CreativeGroup {
	private String name;
	private Map<String, List<Creative>> creatives;

	public Map<String, List<Creative>> getCreatives() {
		return creatives;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setCreatives(Map<String, List<Creative>> creatives) {
		this.creatives = creatives;
	}

}
