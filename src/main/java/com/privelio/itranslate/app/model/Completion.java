/*
 * Holds a completion's name and its Language in public, unchecked fields.
 */
package com.privelio.itranslate.app.model;

public class Completion {
	public String name;
	public Language language;
}
