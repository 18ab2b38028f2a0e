package com.privelio.itranslate.app.model;

import com.privelio.itranslate.app.widgets.JsonUtils;

import org.json.JSONObject;

/**
 * Represents the main translations part of the iTranslate API
 * 
 */
public class MainTranslation {
	/**
	 * Both values come from JsonUtils.getString, so a missing key gives whatever that helper
	 * returns.
	 */
	private String mText;
	private String mTransliteration;

    /**
     * Creates a new single phrase translation with the values supplied
     * @param obj
     */
    public MainTranslation(JSONObject obj) {
        this.mText = JsonUtils.getString(obj, "text");
        this.mTransliteration = JsonUtils.getString(obj, "transliteration");
    }
    
    public String getText () {
    	return this.mText;
    }
    
    public String getTransliteration () {
    	return this.mTransliteration;
    }
	
}
