/*
 * Binds three switches to boolean preferences in one named preferences file, and each switch saves
 * its value the moment it is toggled. On first creation it also adds the Premium and About
 * fragments to their containers. Purchase results are relayed to PurchaseManager and permission
 * answers to the fragment in the premium container, because both are delivered to the activity.
 */
package com.privelio.itranslate.app.activities.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;

import com.privelio.itranslate.app.fragments.settings.AboutFragment;
import com.privelio.itranslate.app.fragments.settings.PremiumFragment;
import com.privelio.itranslate.app.purchase.PurchaseManager;
import com.privelio.itranslate.app.store.SpeechSettings;
import com.privelio.itranslatevoiceandroid.R;

/**
 * Settings screen: the voice switches (stored where their readers read them, with their readers'
 * defaults), Premium and About.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        bindSwitch(R.id.voice_settings_transliteration, "voice_settings_transliteration", true);
        bindSwitch(R.id.voice_settings_end_of_speech, "voice_settings_end_of_speech", true);
        // The system recognition switch defaults to on unless the configured speech provider is
        // Amazon.
        bindSwitch(R.id.voice_settings_system_recognition, "voice_settings_system_recognition",
                SpeechSettings.provider != SpeechSettings.SpeechProvider.AMAZON);

        // After recreation the fragment manager restores the fragments itself, so adding them
        // again would create duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_premium_container, PremiumFragment.newInstance())
                    .add(R.id.settings_about_container, AboutFragment.newInstance())
                    .commit();
        }
    }

    private void bindSwitch(int id, final String key, boolean defaultValue) {
        // Every switch reads and writes the same named file. The defaults passed in apply only
        // while a key has never been written.
        final SharedPreferences preferences = getSharedPreferences("at.nk.tools.iTranslate_preferences", MODE_PRIVATE);
        CompoundButton button = (CompoundButton) findViewById(id);
        button.setChecked(preferences.getBoolean(key, defaultValue));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() writes in the background, so a toggle is stored without blocking the UI
                // thread.
                preferences.edit().putBoolean(key, isChecked).apply();
            }
        });
    }

    // The purchase flow is started from this activity, so its result comes back here.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that PurchaseManager does not claim go on to the default handling.
        if (!PurchaseManager.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // The coupon button asks for the accounts permission through this activity; PremiumFragment
    // opens the redeem dialog on the answer.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The fragment is looked up when the answer arrives, so a fragment restored after
        // recreation still receives it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getSupportFragmentManager().findFragmentById(R.id.settings_premium_container)
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
