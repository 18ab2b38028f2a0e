package com.privelio.itranslate.app.activities.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privelio.itranslatevoiceandroid.R;

/**
 * Settings screen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }
}
