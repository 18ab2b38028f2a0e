/*
 * Checks that LanguageFactsProvider returns one of the three facts in the shipped file, with the
 * language on the first line and the fact on the next, and that its link uses https.
 */
package com.privelio.itranslate.app.providers;

import static org.junit.Assert.assertTrue;

import com.privelio.itranslate.app.model.LanguageFact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageFactsProviderTest {

    @Test
    public void givesAFactOfTheShippedFile() {
        LanguageFact fact = new LanguageFactsProvider(RuntimeEnvironment.getApplication()).getRandomLanguageFact();
        String text = fact.getText();
        assertTrue(text, text.equals("Mandarin Chinese\nhas more native speakers than any other language.")
                || text.equals("Latin\nis written but no longer spoken as a mother tongue.")
                || text.equals("German\nwrites every noun with a capital letter."));
        assertTrue(fact.url.startsWith("https://"));
    }
}
