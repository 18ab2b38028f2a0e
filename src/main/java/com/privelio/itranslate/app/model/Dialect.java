/*
 * Models one country dialect of a Language, loaded from the language list, and adds device
 * preferences and purchase state on top of it. The chosen voice is stored per dialect key in
 * shared preferences. getVoice, getGender and ttsProvider each fall back from the stored voice to
 * the male entry of the tts map, then the female one. Flag images, localized names and the default
 * input and output dialects are resolved through AppUtils and LanguageProvider. Pro status
 * combines a per-dialect flag with the purchase unlock.
 */
package com.privelio.itranslate.app.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.privelio.itranslate.app.widgets.AppUtils;
import com.privelio.itranslate.app.widgets.TextToSpeechPlayer;
import com.privelio.itranslate.app.providers.LanguageProvider;
import com.privelio.itranslate.app.purchase.PurchaseManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents a dialect of a language in a specific country 
 *
 */
public class Dialect {

    // constants
    public static enum FlagSize {
        /**
         * SMALL maps to the "flag_" drawable prefix and BIG to "flag_big_" in
         * AppUtils.getFlagResourceId.
         */
        SMALL,
        BIG
    }

	// fields from language list
    public String key;

	public Language language;

	/**
	 * Speech recognition counts as available only when this is non-null and non-empty.
	 */
	public String asr;

    @SerializedName("asr_host")
    public String asrHost;

    /**
     * Voice names keyed "male" and "female", where an empty string marks a missing voice; the
     * voice helpers expect both keys to be present.
     */
    public HashMap<String, String> tts;

	public ArrayList<Dialect> dialects;


    // local helpers
    private String localizedName;

    /**
     * Boxed flag set by setIsProDialect; isProDialect returns it only when the purchase is not
     * unlocked.
     */
    private Boolean mIsProDialect;


    public Dialect () {
	}

	/* -------------------------------------------------------------------
	 * Fields & Flags
	 *
	 */
    
    public int getFlagResource (Context context) {
        return getFlagResource(context, FlagSize.SMALL);
    }

    public int getFlagResource (Context context, FlagSize size) {
        // Example: key "en-US" with SMALL resolves the drawable named "flag_en_us".
        return AppUtils.getFlagResourceId(context, key, size);
    }

	public String femaleVoice() {
		return this.tts.get("female");
	}
	
	public boolean hasFemaleVoice() {
		return this.femaleVoice().length() > 0;
	}
	
	public String maleVoice() {
		return this.tts.get("male");
	}
	
	public boolean hasMaleVoice() {
		return this.maleVoice().length() > 0;
	}
	
	public boolean hasOnlyOneVoice() {
		// Exclusive or: true when exactly one of the two voices is non-empty, false when both or
		// neither are.
		return hasFemaleVoice() ^ hasMaleVoice();
	}
	
	public boolean asrAvailable() {
		return this.asr != null && this.asr.length() > 0;
	}

	public boolean ttsAvailable() {
		return hasMaleVoice() || hasFemaleVoice();
	}
	
	/**
	 * Picks the playback source from the case of the voice name's first character: an upper-case
	 * letter selects one source and anything else selects the other.
	 */
	public TextToSpeechPlayer.PlaybackSource ttsProvider(Context context) {
		if (!this.ttsAvailable())
			return TextToSpeechPlayer.PlaybackSource.NONE;
		
		// getVoice already substitutes the male or female default when nothing is stored, so voice
		// is empty only when both voices are empty.
		String voice = this.getVoice(context);
		if (voice.equals(this.maleVoice()) && this.maleVoice().length() > 0)
			return Character.isUpperCase(this.maleVoice().charAt(0)) 
					? TextToSpeechPlayer.PlaybackSource.NUANCE 
					: TextToSpeechPlayer.PlaybackSource.ISPEECH;
		
		// Reached when the current voice is not the male one, including a stored name that matches
		// neither voice; the female voice then decides.
		if (this.femaleVoice().length() > 0)
			return Character.isUpperCase(this.femaleVoice().charAt(0)) 
					? TextToSpeechPlayer.PlaybackSource.NUANCE 
					: TextToSpeechPlayer.PlaybackSource.ISPEECH;
		
		return TextToSpeechPlayer.PlaybackSource.NONE;
	}


	/* -------------------------------------------------------------------
	 * Voice
	 * 
	 */
	
	public String getPreferencesKey() {
		// This key is shared by setVoice, getVoice and getGender in the
		// "com.cynolor.iTranslate" preferences.
		return "dialect_voice_" + this.key;
	}
	
	public void setVoice(Context context, String voice) {
		SharedPreferences settings = context.getSharedPreferences("com.cynolor.iTranslate", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(this.getPreferencesKey(), voice);
		// commit writes to disk before returning, so a following getVoice or getGender reads the
		// new value.
		editor.commit();
	}
	
	public String getVoice(Context context){
		SharedPreferences settings = context.getSharedPreferences("com.cynolor.iTranslate", Context.MODE_PRIVATE);
		String currentVoice = settings.getString(this.getPreferencesKey(), "");
		
		// Nothing stored: default to the male voice, else the female voice, else keep the empty
		// string.
		if (currentVoice.length() <= 0) {
			if (this.maleVoice().length() > 0) {
				currentVoice = this.maleVoice();
			} else if (this.femaleVoice().length() > 0) {
				currentVoice = this.femaleVoice();
			}
		}
		return currentVoice;
	}

	/**
	 * Maps the stored voice to "male" or "female" by comparing it with the tts entries, and a
	 * stored name matching neither yields "". With nothing stored it mirrors getVoice's default,
	 * e.g. an empty male voice and a non-empty female voice give "female".
	 */
	public String getGender(Context context){
		SharedPreferences settings = context.getSharedPreferences("com.cynolor.iTranslate", Context.MODE_PRIVATE);
		String currentVoice = settings.getString(this.getPreferencesKey(), "");
		String gender;

		if (currentVoice.length() > 0) {
			if (currentVoice.equals(this.maleVoice())) {
				gender = "male";
			} else if (currentVoice.equals(this.femaleVoice())) {
				gender = "female";
			} else {
				gender = "";
			}
		} else {
			if (this.maleVoice().length() > 0) {
				gender = "male";
			} else if (this.femaleVoice().length() > 0) {
				gender = "female";
			} else {
				gender = "";
			}
		}

		return gender;
	}

	/* ------------------------------------------------------------------------
	 *  Defaults
	 * 
	 */

	/**
	 * 
	 * @param context {@link Context}
	 * @return {@link Dialect}
	 */
	public static Dialect getDefaultInputDialect (Context context) {
		// get german dialect
        Dialect dialect = LanguageProvider.getInputDialect(context, "de");
        // Default dialects are marked non-pro; isProDialect still returns true once the purchase
        // is unlocked.
        dialect.setIsProDialect(false);
		return dialect;
	}

	/**
	 * Looks up "en-US" as an output dialect. If the result belongs to the language keyed "auto",
	 * it is replaced by a direct key lookup of "en-US". Any exception in that check is swallowed
	 * and the first result is kept.
	 */
	public static Dialect getDefaultOutputDialect (Context context) {
        Dialect result = LanguageProvider.getOutputDialect(context, "en-US");
        try {
            if (result.language != null) {
                if (result.language.key.equals("auto")) {
                    result = LanguageProvider.getDialectWithKey(context, "en-US");
                }
            }
        }
        catch (Exception e) {}
        result.setIsProDialect(false);
        return result;
	}


    /* ------------------------------------------------------------------------
	 *  Flags, Pro Unlock
	 *
	 */

	public void setIsProDialect (boolean isProDialect) {
		this.mIsProDialect = isProDialect;
	}

    public boolean isProDialect (Context context) {
		// The pro unlock overrides the per-dialect flag for every dialect.
		if (PurchaseManager.getInstance(context).isProUnlocked()) {
			return true;
		}
		return this.mIsProDialect;
	}

	/* ------------------------------------------------------------------------
	 *  Utils
	 *
	 */

	public String getLocalizedName (Context context) {
		// The cached name is passed to the lookup and replaced by its result, so the no-argument
		// getter returns the value from the last lookup or from setLocalizedName.
		this.localizedName = LanguageProvider.lookupDialectName(context, this.key, this.localizedName);
		return this.localizedName;
	}

	public String getLocalizedName () {
		return this.localizedName;
	}

	public void setLocalizedName (String name) {
		this.localizedName = name;
	}


}
