/*
 * Enumerates the clock skins, each paired with a title string resource and a preview drawable, and
 * turns a type into a skin instance. Which skins the user is offered depends on
 * Const.DEFAULT_MARKET and Const.IS_FREE through getAvailableSkins. getId, fromId, asTitleValues,
 * asStringValues and getDefaultSkinType all index into that same filtered array, so an id is a
 * position in it, not an ordinal. getSkin builds one skin per type on first use, keeps it in a
 * static cache shared by all callers, and marks whether the returned instance was reused.
 */
package com.brivirel.myclockfree.skins;

import android.content.Context;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.settings.preference.SkinTypePreference;
import com.brivirel.myclockfree.skins.analog.antique.AntiqueSkin;
import com.brivirel.myclockfree.skins.analog.luxury.LuxuryGoldSkin;
import com.brivirel.myclockfree.skins.analog.luxury.LuxurySilverSkin;
import com.brivirel.myclockfree.skins.analog.thinline.ThinlineSkin;
import com.brivirel.myclockfree.skins.digital.DigitalSkinBlue;
import com.brivirel.myclockfree.skins.digital.DigitalSkinRed;
import com.brivirel.myclockfree.skins.digital.DigitalSkinWhite;
import com.brivirel.myclockfree.skins.wordy.WordySkin;
import com.brivirel.myclockfree.Const;

import java.util.HashMap;
import java.util.Map;

public enum SkinType {
	DIGITAL_BLUE(R.string.title_digital, R.drawable.skin_preview_digital_blue),
	DIGITAL_WHITE(R.string.title_digital_white, R.drawable.skin_preview_digital_white),
	DIGITAL_RED(R.string.title_digital_red, R.drawable.skin_preview_digital_red),
	LUXURY_GOLD(R.string.title_luxury_gold, R.drawable.skin_preview_analogue_luxury_gold),
	LUXURY_SILVER(R.string.title_luxury_silver, R.drawable.skin_preview_analogue_luxury_silver),
	THINLINE(R.string.title_thinline, R.drawable.skin_preview_analogue_thinline),
	WORDY(R.string.title_wordy, R.drawable.skin_preview_wordy),
	ANTIQUE(R.string.title_antique, R.drawable.skin_preview_antique),
	/**
	 * UNDEFINED reuses the digital blue title and preview, and getSkin builds a DigitalSkinBlue
	 * for it. fromString swaps it for the saved or default skin.
	 */
	UNDEFINED(R.string.title_digital, R.drawable.skin_preview_digital_blue);

	/**
	 * These are the per-market skin lists, and getAvailableSkins picks one of them. The order of
	 * each list fixes the ids and the default skin, which is element 0.
	 */
	private static SkinType[] SKIN_TYPE_ARRAY_AMAZON_FULL = new SkinType[] {
			DIGITAL_BLUE, DIGITAL_WHITE, THINLINE, ANTIQUE, WORDY
	};

	private static SkinType[] SKIN_TYPE_ARRAY_AMAZON_FREE = new SkinType[] {
			DIGITAL_BLUE, THINLINE, WORDY
	};

	private static SkinType[] SKIN_TYPE_ARRAY_AMAZON_FREE_NO_UPGRADE = new SkinType[] {
			DIGITAL_BLUE
	};

	private static SkinType[] SKIN_TYPE_ARRAY_GOOGLE_FULL = new SkinType[] {
			DIGITAL_BLUE, DIGITAL_WHITE, THINLINE
	};

	private static SkinType[] SKIN_TYPE_ARRAY_GOOGLE_FREE = new SkinType[] {
			DIGITAL_BLUE, DIGITAL_WHITE, THINLINE
	};

	private static SkinType[] SKIN_TYPE_ARRAY_PRESTIGIO = new SkinType[] {LUXURY_GOLD, LUXURY_SILVER, DIGITAL_RED, DIGITAL_WHITE};
	
	private int mTitleResId;
	private int mPreviewResId;

	/**
	 * Each type's skin is built once and then shared by every later getSkin call, whatever Context
	 * those calls pass.
	 */
	private static Map<SkinType, AbstractSkin> sCachedSkins = new HashMap<SkinType, AbstractSkin>();

	SkinType(int titleId, int previewId) {
		mTitleResId = titleId;
		mPreviewResId = previewId;
	}

	/**
	 * The name is upper-cased before valueOf, so "thinline" gives THINLINE. A null string or an
	 * unknown name throws a RuntimeException that is caught here, and the default is returned
	 * instead. The catch also covers any RuntimeException thrown while reading the saved
	 * preference for UNDEFINED.
	 */
	public static SkinType fromString(Context context, String widgetStr) {
		SkinType resType = getDefaultSkinType();

		try {
			resType = valueOf(widgetStr.toUpperCase());
			if (resType == UNDEFINED) {
				resType = SkinTypePreference.getSavedOrDefaultSkinType(context);
			}
		} catch (RuntimeException e) {
			resType = getDefaultSkinType();
		}
		return resType;
	}

	public String getTitle(Context context) {
		return context.getString(mTitleResId);
	}

	/**
	 * The default is DIGITAL_BLUE for every list except Prestigio's, where it is LUXURY_GOLD.
	 */
	public static SkinType getDefaultSkinType() {
		return getAvailableSkins()[0];
	}

	public int getPreviewResId() {
		return mPreviewResId;
	}

	public AbstractSkin getSkin(Context context) {
		// A cached instance is flagged with setFromCache(true) and a new one with false, so the
		// skin can tell whether it is being reused.
		AbstractSkin skin = sCachedSkins.get(this);
		if (skin == null) {
			switch (this) {
			case UNDEFINED:
			case DIGITAL_BLUE:
				skin = new DigitalSkinBlue(context);
				break;
			case DIGITAL_RED:
				skin = new DigitalSkinRed(context);
				break;
			case ANTIQUE:
				skin = new AntiqueSkin(context);
				break;
			case DIGITAL_WHITE:
				skin = new DigitalSkinWhite(context);
				break;
			case THINLINE:
				skin = new ThinlineSkin(context);
				break;
			case WORDY:
				skin = new WordySkin(context);
				break;
			case LUXURY_GOLD:
				skin = new LuxuryGoldSkin(context);
				break;
			case LUXURY_SILVER:
				skin = new LuxurySilverSkin(context);
				break;
			// This branch cannot be reached by the declared constants, but it throws if a constant
			// is added without a case.
			default:
				throw new IllegalArgumentException("no skin type defined for "
						+ this + " entry");
			}
			sCachedSkins.put(this, skin);
			skin.setFromCache(false);
		} else {
			skin.setFromCache(true);
		}
		return skin;
	}

	public static String[] asTitleValues(Context context) {
		SkinType[] clockSkinTypeValues = getAvailableSkins();
		String[] titleValues = new String[clockSkinTypeValues.length];
		for (int i = 0; i < clockSkinTypeValues.length; i++) {
			titleValues[i] = clockSkinTypeValues[i].getTitle(context);
		}

		return titleValues;
	}

	/**
	 * Returns the position in the market's filtered list rather than ordinal(). It gives -1 for a
	 * type this market does not offer, e.g. ANTIQUE on a Google build.
	 */
	public int getId() {
		SkinType[] filteredValues = getAvailableSkins();
		for (int i = 0; i < filteredValues.length; i++) {
			if (filteredValues[i] == this) {
				return i;
			}
		}

		return -1;
	}

	public static boolean contains(SkinType clockSkinType,
			SkinType[] clockSkinTypeArrayToSearch) {

		for (SkinType st : clockSkinTypeArrayToSearch) {
			if (st == clockSkinType) {
				return true;
			}
		}

		return false;
	}

	/**
	 * This is the inverse of getId. An id outside 0..length-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static SkinType fromId(int id) {
		return getAvailableSkins()[id];
	}

	/**
	 * Gives the constant names in available-skins order, and fromString can turn each one back
	 * into its type.
	 */
	public static String[] asStringValues() {
		SkinType[] clockSkinTypeValues = getAvailableSkins();
		String[] stringValues = new String[clockSkinTypeValues.length];
		for (int i = 0; i < clockSkinTypeValues.length; i++) {
			stringValues[i] = clockSkinTypeValues[i].toString();
		}
		return stringValues;
	}

	public static SkinType[] getAvailableSkins() {
		SkinType[] clockSkinTypeValues;
		switch (Const.DEFAULT_MARKET) {
		case AMAZON:
			clockSkinTypeValues = Const.IS_FREE ? SKIN_TYPE_ARRAY_AMAZON_FREE
					: SKIN_TYPE_ARRAY_AMAZON_FULL;
			break;
		case GOOGLE:
			clockSkinTypeValues = Const.IS_FREE ? SKIN_TYPE_ARRAY_GOOGLE_FREE
					: SKIN_TYPE_ARRAY_GOOGLE_FULL;
			break;
		case PRESTIGIO:
			clockSkinTypeValues = SKIN_TYPE_ARRAY_PRESTIGIO;
			break;
		// An unrecognised market falls back to the Google full list. The Google free and full
		// lists hold the same skins.
		default:
			clockSkinTypeValues = SKIN_TYPE_ARRAY_GOOGLE_FULL;
			break;
		}
		return clockSkinTypeValues;
	}

	public static SkinType[] getAvailableSkinsNoUpgrade() {
		SkinType[] clockSkinTypeValues;
		switch (Const.DEFAULT_MARKET) {
		case AMAZON:
			// When IS_FREE is false, this case falls through to default. So only Amazon free
			// builds get the one-skin no-upgrade list, and every other build gets
			// getAvailableSkins.
			if (Const.IS_FREE) {
				clockSkinTypeValues = SKIN_TYPE_ARRAY_AMAZON_FREE_NO_UPGRADE;
				break;
			}
		default:
			clockSkinTypeValues = getAvailableSkins();
			break;
		}
		return clockSkinTypeValues;
	}
}
