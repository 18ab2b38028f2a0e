package com.privelio.itranslate.app.model;

import android.content.Context;
import android.content.SharedPreferences;

import crash.reporting.CrashReporter;

import java.util.ArrayList;

/**
 * Represents a language available in the iTranslate API
 * Member variables are named the same way as they are delivered from the API using JSON.
 * 
 */
public class Language {

	public String key;
	public ArrayList<Dialect> dialects;
	public boolean transliteration;
    public String text_alignment;

    public Language () {
    }

	/**
	 * Linear search that returns null when no dialect has the key. It needs a non-null dialects
	 * list and non-null dialect keys.
	 */
	public Dialect getDialectWithKey(String key) {
		Dialect result = null;
		for (Dialect dialect : this.dialects) {
			if (dialect.key.equals(key)) {
				result = dialect;
				break;
			}
		}
		return result;
	}
	
	/* ------------------------------------------------------------------------
	 * Dialect
	 *
	 */
	
	private String getPreferencesKey() {
		// There is no separator, so key "en" gives "language_dialecten"; the speed key below gives
		// "language_speeden".
		return "language_dialect" + this.key;
	}

	private String getPreferencesSpeedKey() {
		return "language_speed" + this.key;
	}
	
	/**
	 * 
	 * @param context {@link Context}
	 * @return The current dialect, or the first dialect from {@link #dialects dialects} if no explicit dialect is set.
	 */
	public Dialect getDialect(Context context) {
		Dialect result = null;
		if (this.dialects.size() > 0) {
			result = this.dialects.get(0);
		}
		try {
			SharedPreferences settings = context.getSharedPreferences("com.cynolor.iTranslate", Context.MODE_PRIVATE);
			String key = settings.getString(this.getPreferencesKey(), "");
			if (key.length() > 0) {
				// A stored key that matches no dialect yields null here, not the first dialect.
				result = this.getDialectWithKey(key);
			} else if (this.dialects.size() > 0) {
				result = this.dialects.get(0);
			}
		} catch (Exception e) {
			// On a preferences failure the first dialect, if any, is returned.
			CrashReporter.log(e);
		}
		return result;
	}
	
	public void setDialect(Context context, Dialect dialect) {
		SharedPreferences settings = context.getSharedPreferences("com.cynolor.iTranslate", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(this.getPreferencesKey(), dialect.key);
		editor.commit();
	}

	/**
	 *
	 * @param context {@link Context}
	 */
	public void setTTSSpeed(Context context, int speed){
		SharedPreferences settings = context.getSharedPreferences("com.cynolor.iTranslate", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(this.getPreferencesSpeedKey(), speed);
		editor.commit();
	}

	/**
	 *
	 * @param context {@link Context}
	 * @return speed TTS-speed
	 */
	public int getTTSSpeed(Context context) {
		// Returns 50 when no speed was ever stored; setTTSSpeed enforces no range.
		return context.getSharedPreferences("com.cynolor.iTranslate", Context.MODE_PRIVATE)
				.getInt(this.getPreferencesSpeedKey(), 50);
	}
	
	
	/* ------------------------------------------------------------------------
	 * Media
	 * 
	 */
	
	public boolean ttsAvailable() {
		boolean result = false;
		// True if any dialect has a voice; false for an empty list.
		for (Dialect dialect : this.dialects) {
			if (dialect.ttsAvailable()) {
				result = true;
				break;
			}
		}
		return result;
	}
}
