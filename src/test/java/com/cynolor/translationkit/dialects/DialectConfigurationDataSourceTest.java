/*
 * Checks how DialectConfigurationDataSource chooses a configuration. The settings' saved
 * configuration for en-US is returned unchanged. German has no saved configuration, so the source
 * falls back to the dialect's first voice, Anna, and leaves the speed null.
 */
package com.cynolor.translationkit.dialects;

import com.privelio.itranslate.app.api.EmptyDialectSettings;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DialectConfigurationDataSourceTest {

    @Test
    public void takesTheSavedVoiceElseTheFirstVoice() {
        Dialect english = Dialect.Companion.all().get(DialectKey.EN_US);
        // Index 1 is Tom, the male voice, because each dialect lists its female voice first.
        Dialect.Voice tom = english.getVoices().get(1);
        Dialect.Configuration saved = new Dialect.Configuration(DialectKey.EN_US, tom, 0.5);
        DialectSettings settings = new EmptyDialectSettings() {
            @Override
            public Dialect.Configuration configurationForDialect(DialectKey dialectKey) {
                // Every dialect other than en-US has no saved configuration.
                return dialectKey == DialectKey.EN_US ? saved : null;
            }
        };
        DialectConfigurationDataSource configurations = new DialectConfigurationDataSource(settings);

        assertEquals(saved, configurations.configurationForDialect(english));
        Dialect.Configuration german = configurations.configurationForDialect(Dialect.Companion.all().get(DialectKey.DE));
        assertEquals(VoiceKey.ANNA, german.getVoice().getKey());
        assertEquals(null, german.getSpeed());
    }
}
