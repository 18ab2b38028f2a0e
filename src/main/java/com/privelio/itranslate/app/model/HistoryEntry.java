/*
 * Immutable record of one translation for the history: input and output language keys and texts,
 * plus the raw response string.
 */
package com.privelio.itranslate.app.model;

import java.util.Date;

public class HistoryEntry {

	private String mInputLanguageKey;
	private String mInputText;
	private String mOutputLanguageKey;
	private String mOutputText;
	private String mResponse;
    private Integer mId;
    private Date mCreated;

	public HistoryEntry (String inputLanguageKey, String inputText, String outputLanguageKey, String outputText, String response) {
		// Passes null for both id and created, so those getters return null for entries built this
		// way.
		this(null, inputLanguageKey, inputText, outputLanguageKey, outputText, null, response);
	}

    /**
     * Full constructor taking the id and the creation date; the argument order differs from the
     * field order, with created placed just before response.
     */
    public HistoryEntry (Integer id, String inputLanguageKey, String inputText, String outputLanguageKey, String outputText, Date created, String response) {
        mInputLanguageKey = inputLanguageKey;
        mInputText = inputText;
        mOutputLanguageKey = outputLanguageKey;
        mOutputText = outputText;
        mResponse = response;
        mId = id;
        mCreated = created;
    }

    public Integer getID() {
        return mId;
    }

    public Date getCreated() {
        return mCreated;
    }

	public String getInputLanguageKey() {
		return mInputLanguageKey;
	}

	public String getInputText() {
		return mInputText;
	}

	public String getOutputLanguageKey() {
		return mOutputLanguageKey;
	}

	public String getOutputText() {
		return mOutputText;
	}

	public String getResponse() {
		return mResponse;
	}

}
