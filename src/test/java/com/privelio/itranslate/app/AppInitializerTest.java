/*
 * Checks that AppInitializer.initialize, run on a Robolectric activity, fetches the voice
 * allowance from the server that StandInServerRule runs and stores it in TransactionsHelper. It
 * waits with idleUntil until the stored allowance shows up. It then checks that the default
 * preferences file holds no settings_use_ssl_connection key.
 */
package com.privelio.itranslate.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static standin.server.StandInServerRule.idleUntil;

import android.app.Activity;
import android.content.Context;

import com.privelio.itranslate.app.utils.TransactionsHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import standin.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void initializeMakesTheServersVoiceAllowanceTheDaysLimit() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final TransactionsHelper transactions = TransactionsHelper.getInstance(activity);
        // Starts with no transactions, so the later wait cannot pass before initialize has stored
        // something.
        assertFalse(transactions.hasTransactionsLeft());

        AppInitializer.initialize(activity);
        // Keeps waiting until hasTransactionsLeft turns true. Reading the count earlier would
        // still see the empty starting state.
        idleUntil(transactions::hasTransactionsLeft);

        // The stored count must equal the server's ASR_LIMIT exactly.
        assertEquals(StandInServer.ASR_LIMIT, transactions.transactionsLeft());
        assertFalse(activity.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE)
                .contains("settings_use_ssl_connection"));
    }
}
