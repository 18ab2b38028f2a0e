/*
 * Groups FAQ questions under a section title; the question list is stored and returned as given,
 * not copied.
 */
package com.privelio.itranslate.app.model;

import java.util.ArrayList;

public class FAQSection {
    private String mTitle;
    private ArrayList<FAQuestion> mQuestions;

    public FAQSection (String title, ArrayList<FAQuestion> questions) {
        mTitle = title;
        mQuestions = questions;
    }

    public String getTitle() {
        return mTitle;
    }

    public ArrayList<FAQuestion> getQuestions() {
        return mQuestions;
    }
}
