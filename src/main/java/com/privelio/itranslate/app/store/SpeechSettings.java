/*
 * Holds one process-wide, mutable speech provider choice, defaulting to GOOGLE.
 */
package com.privelio.itranslate.app.store;

public class SpeechSettings {
	
	public static SpeechProvider provider = SpeechProvider.GOOGLE;
	
	public static enum SpeechProvider {
		AMAZON,
		GOOGLE
	}
}
