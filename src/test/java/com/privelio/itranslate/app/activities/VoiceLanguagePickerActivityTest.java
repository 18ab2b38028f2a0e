/*
 * Drives VoiceLanguagePickerActivity under Robolectric with German input and US English output. It
 * checks which dialects the picker stores when it is closed, and what it reports then to the
 * shared DialectNotifier listener. Before each test a listener is registered that copies the last
 * reported pair into an array. After each test that listener and the PurchaseManager singleton are
 * cleared, so no state carries into the next test. Rows are found through the adapter's own lookup
 * rather than fixed positions. Closing goes through the change-languages button and a timed idle
 * of the main looper.
 */
package com.privelio.itranslate.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;

import com.privelio.itranslate.app.adapters.DialectAdapter;
import com.privelio.itranslate.app.model.Dialect;
import com.privelio.itranslate.app.providers.LanguageProvider;
import com.privelio.itranslate.app.purchase.PurchaseManager;
import com.privelio.itranslatevoiceandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VoiceLanguagePickerActivityTest {

    /**
     * Slot 0 gets the input dialect and slot 1 the output dialect from the latest
     * onDialectsChanged call; both stay null until a report arrives.
     */
    private final Dialect[] reported = new Dialect[2];

    @Before
    public void listen() {
        DialectNotifier.getInstance().setListener(new DialectNotifier.DialectListener() {
            @Override
            public void onDialectsChanged(Dialect inputDialect, Dialect outputDialect) {
                reported[0] = inputDialect;
                reported[1] = outputDialect;
            }
        });
    }

    @After
    public void tearDown() {
        // Unregistering the listener stops a later test's report from writing into this instance's
        // array, and PurchaseManager.destroy drops the billing singleton.
        DialectNotifier.getInstance().setListener(null);
        PurchaseManager.destroy();
    }

    /**
     * The launch intent carries both dialect keys plus a top-offset extra, and setup takes the
     * activity through create, start and resume before it is returned.
     */
    private VoiceLanguagePickerActivity start(String input, String output) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceLanguagePickerActivity.class)
                .putExtra(VoiceLanguagePickerActivity.EXTRA_INPUT_LANGUAGE, input)
                .putExtra(VoiceLanguagePickerActivity.EXTRA_OUTPUT_LANGUAGE, output)
                .putExtra(VoiceLanguagePickerActivity.EXTRA_TOP_OFFSET, 300);
        return Robolectric.buildActivity(VoiceLanguagePickerActivity.class, intent).setup().get();
    }

    /**
     * Resolves the key to a Dialect via LanguageProvider and asks the DialectAdapter for its
     * index, so the tests don't depend on list order.
     */
    private static int rowOf(VoiceLanguagePickerActivity activity, String key) {
        DialectAdapter adapter = (DialectAdapter) ((ListView) activity.findViewById(R.id.languages_picker_listview)).getAdapter();
        return adapter.indexOfDialect(LanguageProvider.getDialectWithKey(activity, key));
    }

    /**
     * After the click, the main looper clock is advanced by one second so that work the click
     * posted with a delay runs before the caller asserts.
     */
    private static void close(VoiceLanguagePickerActivity activity) {
        activity.findViewById(R.id.changeLanguagesButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pickedPairAndVoiceAreStoredAndReportedOnClose() {
        VoiceLanguagePickerActivity activity = start("de", "en-US");
        ListView list = (ListView) activity.findViewById(R.id.languages_picker_listview);
        DialectAdapter adapter = (DialectAdapter) list.getAdapter();
        // the settings button fades in as a whole; its image is not left transparent
        assertEquals(255, ((ImageButton) activity.findViewById(R.id.settingsButton)).getImageAlpha());

        int french = rowOf(activity, "fr-FR");
        // The row index serves as both position and id; with the input side active, French becomes
        // the input dialect.
        list.performItemClick(null, french, french);
        // Switches the picker to the output side before Italian is chosen.
        activity.findViewById(R.id.targetVoiceButton).performClick();
        // Italian's options open its voice row (below it) and choose it for the output side.
        int italian = rowOf(activity, "it");
        adapter.getView(italian, null, list).findViewById(R.id.language_list_item_options_button).performClick();
        adapter.getView(italian + 1, null, list).findViewById(R.id.language_list_item_female_voice).performClick();
        close(activity);

        // The listener received French for input and Italian with a female voice for output.
        // LanguageProvider stores the pair under the launch keys "de" and "en-US".
        assertEquals("fr-FR", reported[0].key);
        assertEquals("it", reported[1].key);
        assertEquals("female", reported[1].getGender(activity));
        assertEquals("fr-FR", LanguageProvider.getInputDialect(activity, "de").key);
        assertEquals("it", LanguageProvider.getOutputDialect(activity, "en-US").key);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockedProDialectOpensTheUpgradeInsteadOfBeingChosen() {
        VoiceLanguagePickerActivity activity = start("de", "en-US");
        ListView list = (ListView) activity.findViewById(R.id.languages_picker_listview);

        int australian = rowOf(activity, "en-AU");
        // In the default purchase state en-AU is locked, so clicking it starts
        // BuyProInterstitialActivity instead of selecting it.
        list.performItemClick(null, australian, australian);

        assertEquals(BuyProInterstitialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        close(activity);
        // The input side is still "de" and nothing was added to the recent dialects.
        assertEquals("de", reported[0].key);
        assertTrue(LanguageProvider.getRecentDialects(activity).isEmpty());
    }
}
