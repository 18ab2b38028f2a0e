/*
 * Shared enums: Direction marks input or output, and Origin lists where a request came from, with
 * each entry carrying an explicit integer code.
 */
package com.privelio.itranslate.app.widgets;

public class AppConstants {
	
	public static enum Direction {
		INPUT,
		OUTPUT
	}
	
	public static enum Origin {
		TRANSLATION_WIDGET(0),
		VOICE_MODE_SPEECH_NUANCE(1),
		PASTE(2),
		APPLICATION(3), 
		OPEN_URL(4),
		TODAY_WIDGET(5),
		WATCH(6),
		QUICK_ACTION(7),
		SAFARI_APP_EXTENSION(8),
		IN_APP_WEB_BROWSER(9),
		KEYBOARD_EXTENSION(10),
		MESSAGES_EXTENSION_KEYBOARD(11),
		MESSAGES_EXTENSION_SPEECH_SYSTEM(12),
		MESSAGES_EXTENSION_SPEECH_NUANCE(13),
		VOICE_MODE_TEXT(14),
		VOICE_MODE_SPEECH_SYSTEM(15);
		
		/**
		 * Codes are set in the constructor, so getCode stays the same if the constants are
		 * reordered, unlike ordinal().
		 */
		private final int code;
		
		private Origin(int code) {
			this.code = code;
		}
		
		public int getCode() {
			return code;
		}
	}
	
	/* placeholder for the secret key; it is reversed before use */
	public static final byte[] encodedKey = "YOUR_SECRET_KEY".getBytes();
	
	
}
