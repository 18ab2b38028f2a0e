/*
 * Reads the current language key and the auto flag from the starting intent and builds the adapter
 * from them. Adapter selections and row taps both go through onLanguageSelected. Each selection
 * stores the language through LanguageProvider and replaces the activity result, so the caller
 * receives the last selection made before the screen finishes. Only a row tap finishes the screen.
 * Every change in the search field refilters the adapter.
 */
package com.privelio.itranslate.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.privelio.itranslate.app.adapters.LanguageListAdapter;
import com.privelio.itranslate.app.model.Language;
import com.privelio.itranslate.app.providers.LanguageProvider;
import com.privelio.itranslatevoiceandroid.R;

/**
 * Text language picker: LanguageListAdapter's list (recent languages, "auto" first when asked, each
 * language's dialect, voice and speed rows) under a search field. The selected language is stored
 * as the input language and goes back under EXTRA_LANGUAGE; tapping a row also closes the picker.
 */
public class LanguagePickerActivity extends Activity implements LanguageListAdapter.LanguageSelectionListener {
    /**
     * These are intent keys: EXTRA_LANGUAGE carries the chosen key back to the caller, and the
     * other two are read from the starting intent.
     */
    public static String EXTRA_LANGUAGE = "language";
    public static String EXTRA_LANGUAGE_KEY = "language_key";
    public static String EXTRA_SHOW_AUTO_LANGUAGE = "show_auto_language";

    private LanguageListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_language_picker);

        // LanguageProvider resolves the key from the intent, and the adapter marks that language
        // as the current one.
        Language language = LanguageProvider.getLanguageWithKey(this, getIntent().getStringExtra(EXTRA_LANGUAGE_KEY));
        // The auto entry is left out when the caller passes no flag.
        adapter = new LanguageListAdapter(this, language, getIntent().getBooleanExtra(EXTRA_SHOW_AUTO_LANGUAGE, false));
        adapter.setListener(this);

        ListView listView = (ListView) findViewById(R.id.language_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap takes the same path as an adapter callback and then closes the picker;
                // a selection made through the adapter's listener leaves the picker open.
                onLanguageSelected(adapter.getLanguageAt(position));
                finish();
            }
        });

        ((EditText) findViewById(R.id.language_search_field)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter matches lower-case prefixes of the language names.
                adapter.setFilter(s.toString().toLowerCase());
            }
        });
    }

    @Override
    public void onLanguageSelected(Language language) {
        LanguageProvider.setInputLanguage(this, language);
        // Each call overwrites the previous result, so after several selections only the last one
        // is returned.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_LANGUAGE, language.key));
    }
}
