/*
 * The creative-type key picks a TextCreative or GraphicCreative. The subclass fill step then
 * parses the content, and the fields common to all creatives are set only after that step
 * succeeds. A null from fill makes the whole result null.
 */
package com.brivirel.am3.model.creative;

import com.brivirel.am3.model.action.Action;

import org.json.JSONObject;

/**
 * A creative holds its type, name, tag and ratio; subclasses add content and actions
 */
public abstract class Creative extends Action {
	/**
	 * type2 is kept apart from the inherited Action type: parseOfType later sets the Action type
	 * to Creative, while type2 holds Text or Graphic.
	 */
	private CreativeType type2;
	private String name;
	private String tag;
	private double ratio;
	
	public static Creative parseCreative(JSONObject obj) {
		Creative creative = null;

		CreativeType type = CreativeType.fromName(obj.optString("_8038afedb5daa222b23f6be0b6f00b95"));
		// When the type does not resolve, the result is null and no fields are read.
		if (type != null) {
			switch(type) {
			case Text: {
				TextCreative text = new TextCreative();
				creative = text;
				if (TextCreative.fill(text, obj) == null) {
					return null;
				}
				break;
			}
			case Graphic: {
				GraphicCreative graphic = new GraphicCreative();
				creative = graphic;
				if (GraphicCreative.fill(graphic, obj) == null) {
					return null;
				}
				break;
			}
			}
			
			creative.type2 = type;
			creative.name = obj.optString("_66a87d6a7b0fea9d8ebb0822dfc0ec74");
			creative.tag = obj.optString("_449be2da7d06d7c0123ac8b75e54896c");
			// optDouble gives NaN when the ratio key is absent.
			creative.ratio = obj.optDouble("_bf714793d64141cf9d5a5f371fbf0ebf");
		}
		
		return creative;
	}

	public CreativeType getType2() {
		return type2;
	}
	
	public double getRatio() {
		return ratio;
	}
}
