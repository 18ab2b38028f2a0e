/*
 * Represents one row of the translation conversation list: its type, which side of the
 * conversation it belongs to, its text and an optional transliteration. Only the text can change
 * after construction.
 */
package com.privelio.itranslate.app.activities;

public class TranslationListEntry {

	public enum Type {
		INPUT,
		OUTPUT,
		ERROR,
		UPGRADE
	}
	
	public enum Source {
		SOURCE,
		TARGET
	}

	private Type mType = null;
	private Source mSource = null;
	private String mText = null;
	private String mTransliteration = null;

	public TranslationListEntry(Type type, Source source, String text, String transliteration) {

		mType = type;
		mSource = source;
		mText = text;
		mTransliteration = transliteration;
	}

	public Type getType() {
		return mType;
	}
	
	public Source getSource() {
		return mSource;
	}

	public String getText() {
		return mText;
	}

	public String getTransliteration() {
		return mTransliteration;
	}

	public void setText(String text) {
		this.mText = text;
	}

}
