/*
 * Builds a DialectDataSource over all dialects for a chosen locale with EmptyDialectSettings, then
 * checks lookups, names, default pairs and per-feature listings. Lookups are tried by key, by a
 * string written with a hyphen or an underscore, by a bare language code and by a Locale.
 */
package com.cynolor.translationkit.dialects;

import com.cynolor.translationkit.translation.Translation;
import com.privelio.itranslate.app.api.EmptyDialectSettings;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class DialectDataSourceTest {

    private static DialectDataSource source(Locale locale) {
        return new DialectDataSource(Dialect.Companion.all(), locale, new EmptyDialectSettings());
    }

    /**
     * Turns dialects into their keys so that a whole result can be compared in one assertEquals.
     */
    private static List<DialectKey> keys(Dialect... dialects) {
        List<DialectKey> keys = new ArrayList<>();
        for (Dialect dialect : dialects) {
            keys.add(dialect.getKey());
        }
        return keys;
    }

    @Test
    public void findsDialectsByKeyLanguageAndLocale() {
        DialectDataSource dialects = source(Locale.US);
        // Under the US locale, the bare code en resolves to en-US, and es_MX shows that an
        // underscore is accepted as well as a hyphen.
        assertEquals(Arrays.asList(DialectKey.DE, DialectKey.EN_UK, DialectKey.EN_US, DialectKey.ES_MX, DialectKey.EN_AU),
                keys(dialects.dialectForKey(DialectKey.DE), dialects.dialectForString("en-UK"),
                        dialects.dialectForString("en"), dialects.dialectForString("es_MX"),
                        dialects.dialectForLocale(new Locale("en", "AU"))));
        assertEquals("English (United Kingdom)", dialects.dialectForKey(DialectKey.EN_UK).getLocalizedDialectname());
        assertEquals("English", dialects.dialectForKey(DialectKey.EN_UK).getLocalizedLanguageName());
        assertEquals(Dialect.WritingDirection.RIGHT_TO_LEFT, dialects.dialectForKey(DialectKey.UR).getWritingDirection());
        // Checks flagIcon for three dialect keys; the last two are expected to give the same icon.
        assertEquals(Arrays.asList("\uD83C\uDDFA\uD83C\uDDE6", "\uD83C\uDDEE\uD83C\uDDF3", "\uD83C\uDDEE\uD83C\uDDF3"),
                Arrays.asList(LanguageCodesKt.flagIcon(DialectKey.UK), LanguageCodesKt.flagIcon(DialectKey.TA), LanguageCodesKt.flagIcon(DialectKey.TE)));
    }

    @Test
    public void defaultsFollowTheCountry() {
        DialectPair britain = source(Locale.UK).dialectPairForApp(Translation.App.MAIN);
        DialectPair germany = source(Locale.GERMANY).dialectPairForApp(Translation.App.MAIN);
        DialectPair japan = source(Locale.JAPAN).dialectPairForApp(Translation.App.MAIN);
        // Britain takes the GB pair English to French, with en-UK first among English dialects.
        // Germany takes German to English and gets en-US, since en-UK is a secondary dialect.
        // Japan has no entry in languagePriorities and ends up with en-US to es-US.
        assertEquals(Arrays.asList(DialectKey.EN_UK, DialectKey.FR_FR, DialectKey.DE, DialectKey.EN_US, DialectKey.EN_US, DialectKey.ES_US),
                keys(britain.getSource(), britain.getTarget(), germany.getSource(), germany.getTarget(),
                        japan.getSource(), japan.getTarget()));
    }

    @Test
    public void listsOneDialectPerLanguageByFeature() {
        // The listing gives one dialect per language that has voices. English is represented by
        // en-UK under the UK locale and by en-US under the US locale, and Spanish appears only in
        // the US list, as es-US.
        assertEquals(Arrays.asList(DialectKey.DE, DialectKey.EN_UK, DialectKey.FR_FR),
                keys(source(Locale.UK).languagesByFeature(Dialect.Feature.VOICE).toArray(new Dialect[0])));
        assertEquals(Arrays.asList(DialectKey.DE, DialectKey.EN_US, DialectKey.ES_US, DialectKey.FR_FR),
                keys(source(Locale.US).languagesByFeature(Dialect.Feature.VOICE).toArray(new Dialect[0])));
    }
}
