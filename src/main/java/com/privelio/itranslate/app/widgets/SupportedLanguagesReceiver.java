/*
 * Collects the platform speech recognizer's supported-language list from a broadcast's result
 * extras and answers whether a language key is covered. One shared instance holds the list, a
 * ready flag and the listeners. onReceive stores the list, sets ready and notifies every
 * registered listener, and supportsLanguage matches keys against the stored list.
 */
package com.privelio.itranslate.app.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

public class SupportedLanguagesReceiver extends BroadcastReceiver {
	
	private ArrayList<SupportedLanguagesListener> listeners = new ArrayList<SupportedLanguagesListener>();
	private ArrayList<String> supportedLanguages = new ArrayList<String>();
	private static SupportedLanguagesReceiver instance = null;
	private boolean ready;
	
	private SupportedLanguagesReceiver() {}
	
	public static SupportedLanguagesReceiver getInstance() {
		
		if (instance == null) {
			instance = new SupportedLanguagesReceiver();
		}
		return instance;
	}
	
	public interface SupportedLanguagesListener {
		
		public void onSupportedLanguagesReady();
	}
	
	public boolean isReady() {
		return ready;
	}
	
	public void addListener(SupportedLanguagesListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(SupportedLanguagesListener listener) {
		listeners.remove(listener);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		/* get supported languages list */
		Bundle recognitionBundle = getResultExtras(true);
		
		// When the extras lack the list, the previous list (empty at first) is kept, yet ready is
		// still set.
		if (recognitionBundle.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
			supportedLanguages = recognitionBundle.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
		}	
		
		/* set ready flag */
		ready = true;
		
		/* notify all listeners that supported languages are ready */
		for (SupportedLanguagesListener listener : listeners) {
			listener.onSupportedLanguagesReady();
		}
	}
	
	public Boolean supportsLanguage(String languageKey) {
		
		if (!supportedLanguages.contains(languageKey)) {
			// The key and every list entry need at least two characters, or substring throws.
			String languageCode = languageKey.substring(0, 2);

			for (String lang : supportedLanguages) { 
				/* match by language code, e.g. en-GB -> en-US */
				if (lang.substring(0, 2).equals(languageCode)) {
					return true;
				}
			}

			return false;
		}
		
		return true;
	}
}
