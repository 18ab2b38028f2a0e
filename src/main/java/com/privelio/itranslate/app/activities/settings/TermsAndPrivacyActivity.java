/*
 * Builds its view in code: a scroll view wrapping a single text view that holds the terms and
 * privacy text, so the long text can scroll. The title comes from a string resource.
 */
package com.privelio.itranslate.app.activities.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privelio.itranslatevoiceandroid.R;

/**
 * Shows the terms of use and the privacy policy.
 */
public class TermsAndPrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.terms__privacy);
        TextView text = new TextView(this);
        text.setText(R.string.terms_and_privacy_text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        setContentView(scrollView);
    }
}
