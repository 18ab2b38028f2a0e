/*
 * Tests LanguageProvider's catalogue lookups, defaults and recent-choice lists on the Robolectric
 * application context. Choices are stored through setInputDialect, setOutputDialect and
 * setInputLanguage, and the results are read back through the getters and Dialect's default
 * methods. Results are compared as space-joined key strings built by keys().
 */
package com.privelio.itranslate.app.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privelio.itranslate.app.model.Dialect;
import com.privelio.itranslate.app.model.Language;
import com.privelio.itranslate.app.purchase.PurchaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LanguageProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Drops the PurchaseManager singleton after each test, so the next test starts without it.
     */
    @After
    public void tearDown() {
        PurchaseManager.destroy();
    }

    /**
     * Joins each item's key with spaces. Items that are not Dialects are cast to Language, and an
     * empty list gives "".
     */
    private static String keys(ArrayList<?> list) {
        StringBuilder keys = new StringBuilder();
        for (Object item : list) {
            keys.append(item instanceof Dialect ? ((Dialect) item).key : ((Language) item).key).append(' ');
        }
        return keys.toString().trim();
    }

    @Test
    public void shippedCatalogueIsNamedSortedAndSplitByVoiceAndPro() {
        ArrayList<Language> languages = LanguageProvider.availableLanguages(context);
        // The keys are not in alphabetical key order (zh comes before auto and en), so the sorting
        // follows something other than the key.
        assertEquals("ar zh auto en fr de hi it ja la pt ru es", keys(languages));
        // Both "en-uk" here and "en-UK" below must resolve to a dialect; otherwise the later
        // isProDialect call would throw.
        assertEquals("English (UK)", LanguageProvider.getDialectWithKey(context, "en-uk").getLocalizedName());
        assertEquals("hi-IN", keys(LanguageProvider.asrDialectsWithTTS(context, false)));
        assertTrue(LanguageProvider.getDialectWithKey(context, "en-AU").isProDialect(context));
        assertFalse(LanguageProvider.getDialectWithKey(context, "en-UK").isProDialect(context));
    }

    @Test
    public void defaultsHoldUntilAChoiceIsStoredAndUnknownKeysFindNothing() {
        // With nothing stored, the input defaults to de and the output to en-US.
        assertEquals("de", Dialect.getDefaultInputDialect(context).key);
        assertEquals("en-US", Dialect.getDefaultOutputDialect(context).key);

        // Storing auto as the output leaves the default at en-US; storing ja then takes effect.
        LanguageProvider.setOutputDialect(context, LanguageProvider.getDialectWithKey(context, "auto"));
        assertEquals("en-US", Dialect.getDefaultOutputDialect(context).key);
        LanguageProvider.setOutputDialect(context, LanguageProvider.getDialectWithKey(context, "ja"));
        assertEquals("ja", Dialect.getDefaultOutputDialect(context).key);

        // An unknown key gives null from all three lookups rather than a fallback.
        assertNull(LanguageProvider.getDialectWithKey(context, "xx"));
        assertNull(LanguageProvider.getLanguageWithKey(context, "xx"));
        assertNull(LanguageProvider.getInputDialect(context, "xx"));
    }

    @Test
    public void recentListsPutTheLastChoiceFirstKeepFiveAndSkipAuto() {
        // Trace: de; fr-FR de; it fr-FR de; ja it fr-FR de; ru ja it fr-FR de; zh-CN ru ja it
        // fr-FR, with de dropped at the cap of five; the second it moves to the front; auto is
        // skipped.
        for (String key : new String[]{"de", "fr-FR", "it", "ja", "ru", "zh-CN", "it", "auto"}) {
            LanguageProvider.setInputDialect(context, LanguageProvider.getDialectWithKey(context, key));
        }
        assertEquals("it zh-CN ru ja fr-FR", keys(LanguageProvider.getRecentDialects(context)));

        // Trace: de; fr de; de fr; auto is skipped, giving "de fr".
        for (String key : new String[]{"de", "fr", "de", "auto"}) {
            LanguageProvider.setInputLanguage(context, LanguageProvider.getLanguageWithKey(context, key));
        }
        assertEquals("de fr", keys(LanguageProvider.recentLanguages(context)));
    }

    @Test
    public void aStoredRecentKeyThatNoLongerExistsIsDroppedWhenAChoiceIsStored() {
        // Seeds both recent lists with the unknown key xx ahead of a real one.
        context.getSharedPreferences("com.cynolor.iTranslate", Context.MODE_PRIVATE).edit()
                .putString("recentDialects", "xx,de").putString("recentLanguages", "xx,fr").commit();

        LanguageProvider.setInputDialect(context, LanguageProvider.getDialectWithKey(context, "ja"));
        LanguageProvider.setInputLanguage(context, LanguageProvider.getLanguageWithKey(context, "de"));

        // setInputDialect also makes ja the default input dialect.
        assertEquals("ja", Dialect.getDefaultInputDialect(context).key);
        // Storing ja drops xx and keeps de behind the new choice.
        assertEquals("ja de", keys(LanguageProvider.getRecentDialects(context)));
        // The language list drops xx and moves de ahead of fr.
        assertEquals("de fr", keys(LanguageProvider.recentLanguages(context)));
    }
}
