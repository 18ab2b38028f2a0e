package com.privelio.itranslate.app.model;

import java.util.Date;

public class PhrasebookEntry {

    /**
     * An id of -1 marks a placeholder entry; see isEmptyEntry().
     */
    public static final int EMPTY_ENTRY_ID = -1;

    private int mId;
    private String mPhrase;
    private String mDialectKey;
    private float  mOrder;
    private Date mCreated;
    private Date mUpdated;

    /**
     * Creates a new phrasebook entry with the values supplied
     * @param id Id for database storage
     * @param phrase Phrase of the saved entry
     * @param dialectkey Key of the dialect
     * @param created Created date
     * @param updated Updated date
     */
    public PhrasebookEntry (int id, String phrase, String dialectkey, Date created, Date updated, float order) {
        // order is the last parameter, after the two dates.
        mId = id;
        mPhrase = phrase;
        mDialectKey = dialectkey;
        mOrder = order;
        mCreated = created;
        mUpdated = updated;
    }

    public int getID () {
        return mId;
    }

    public String getPhrase () {
        return mPhrase;
    }

    public void setPhrase(String phrase) {
        mPhrase = phrase;
    }

    public String getDialectKey () {
        return mDialectKey;
    }

    public void setDialectKey (String dialectKey) {
        mDialectKey = dialectKey;
    }

    public float getOrder () {
        return mOrder;
    }

    public void setOrder (float order) {
        mOrder = order;
    }

    /**
     * Created and updated dates have no setters and stay as constructed even when the phrase,
     * dialect key or order change.
     */
    public Date getCreated () {
        return mCreated;
    }

    public Date getUpdated () {
        return mUpdated;
    }

    public boolean isEmptyEntry() {
        return mId == EMPTY_ENTRY_ID;
    }
}
