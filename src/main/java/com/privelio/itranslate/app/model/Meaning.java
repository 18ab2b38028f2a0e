/*
 * Parses one meaning block of a translation response: its class, its context and a list of
 * entries, each holding a text and an abbreviation. Translation builds one Meaning per element of
 * its meanings array.
 */
package com.privelio.itranslate.app.model;

import com.privelio.itranslate.app.widgets.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Meaning {

    private String mMeaningClass;
    private String mContext;

    private ArrayList<MeaningEntry> mEntries;

    public Meaning(JSONObject obj) {
        mMeaningClass = JsonUtils.getString(obj, "class");
        mContext = JsonUtils.getString(obj, "context");
        // A missing "entries" array or a non-object element keeps the entries read before it.
        ArrayList<MeaningEntry> entries = new ArrayList<MeaningEntry>();
        // The list is assigned before parsing, so getEntries never returns null, even when parsing
        // stops early.
        mEntries = entries;
        try {
            JSONArray arr = obj.getJSONArray("entries");
            JSONObject aObj;
            MeaningEntry aEntry;
            for (int i = 0; i < arr.length(); i++) {
                aObj = arr.getJSONObject(i);
                aEntry = new MeaningEntry(aObj);
                if (aEntry != null) {
                    entries.add(aEntry);
                }
            }
        } catch (Exception e) {
        }
    }

    public String getMeaningClass() {
        return mMeaningClass;
    }

    public String getContext() {
        return mContext;
    }

    public ArrayList<MeaningEntry> getEntries() {
        return mEntries;
    }

    public static class MeaningEntry {

        private String mText;
        private String mAbbr;

        /**
         * Builds an entry directly from values instead of from JSON.
         */
        public MeaningEntry(String text, String abbr) {
            mText = text;
            mAbbr = abbr;
        }

        /**
         * Both fields come from JsonUtils.getString with the keys "text" and "abbr".
         */
        public MeaningEntry(JSONObject obj) {
            mText = JsonUtils.getString(obj, "text");
            mAbbr = JsonUtils.getString(obj, "abbr");
        }

        public String getText() {
            return mText;
        }

        public String getAbbr() {
            return mAbbr;
        }
    }
}
