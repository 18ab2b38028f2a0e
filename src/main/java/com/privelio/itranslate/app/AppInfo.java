/*
 * Holds app-wide constants: the bundle and preferences identifiers, the latter naming the
 * preferences file TranslationsAdapter reads, and the fixed app identifier ITRANSLATEVOICE.
 */
package com.privelio.itranslate.app;

public class AppInfo {

	public static final String bundleIdentifier = "at.nk.tools.iTranslate";
	public static final String bundleIdentifierAPI = "com.privelio.itranslatevoiceandroid";

	public static final String preferencesIdentifier = "at.nk.tools.iTranslate_preferences";
	
	public enum AppIdentifier {
		ITRANSLATE,
		ITRANSLATEVOICE
	}
	
	public static final AppIdentifier appIdentifier = AppIdentifier.ITRANSLATEVOICE;
}
