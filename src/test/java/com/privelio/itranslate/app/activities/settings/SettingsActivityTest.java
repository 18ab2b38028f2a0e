/*
 * Launches SettingsActivity with a plain intent and checks that PremiumFragment and AboutFragment
 * sit in their containers. It also checks that the three voice switches start on and write their
 * state to the same shared preferences file and keys the rest of the app reads. The billing
 * singleton is destroyed before the test so purchase state left by other tests can't change what
 * the premium fragment shows.
 */
package com.privelio.itranslate.app.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.privelio.itranslate.app.fragments.settings.AboutFragment;
import com.privelio.itranslate.app.fragments.settings.PremiumFragment;
import com.privelio.itranslate.app.purchase.PurchaseManager;
import com.privelio.itranslatevoiceandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void freshBilling() {
        PurchaseManager.destroy();
    }

    @Test
    public void switchesShowTheReadersDefaultsAndStoreWhereTheReadersRead() {
        Context context = RuntimeEnvironment.getApplication();
        // as the voice picker's settings button starts it
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(context, SettingsActivity.class)).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.settings_premium_container) instanceof PremiumFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.settings_about_container) instanceof AboutFragment);

        // ids and keys are parallel arrays: index i pairs a switch with its preference key.
        int[] ids = {R.id.voice_settings_transliteration, R.id.voice_settings_end_of_speech, R.id.voice_settings_system_recognition};
        String[] keys = {"voice_settings_transliteration", "voice_settings_end_of_speech", "voice_settings_system_recognition"};
        // TranslationsAdapter/ConversationAdapter, VoiceRecordingActivity (twice) read these, with these defaults
        SharedPreferences readers = context.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);
        // Each switch starts checked; one click must store false and a second click true. Each
        // getBoolean default is the opposite of the expected value, so a missing key fails instead
        // of passing by default.
        for (int i = 0; i < ids.length; i++) {
            CompoundButton button = (CompoundButton) activity.findViewById(ids[i]);
            assertTrue(keys[i], button.isChecked());
            button.performClick();
            assertEquals(keys[i], false, readers.getBoolean(keys[i], true));
            button.performClick();
            assertEquals(keys[i], true, readers.getBoolean(keys[i], false));
        }
    }
}
