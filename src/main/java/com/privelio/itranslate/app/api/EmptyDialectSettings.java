/*
 * Implements DialectSettings without any storage. Every lookup returns null or an empty immutable
 * collection, and every save, append or removal keeps nothing and returns false or null. The
 * methods share no state, so call order never matters, and a dialect saved through this class is
 * never found by a later lookup.
 */
package com.privelio.itranslate.app.api;

import com.cynolor.translationkit.dialects.Dialect;
import com.cynolor.translationkit.dialects.DialectKey;
import com.cynolor.translationkit.dialects.DialectSettings;
import com.cynolor.translationkit.dialects.LanguageKey;
import com.cynolor.translationkit.translation.Translation;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EmptyDialectSettings implements DialectSettings {

    @Override
    public DialectKey dialectForPosition(Translation.Position position, Translation.App app) {
        return null;
    }

    @Override
    public boolean saveDialectForPosition(DialectKey dialectKey, Translation.Position position, Translation.App app) {
        return false;
    }

    @Override
    public Map<LanguageKey, DialectKey> preferredDialects() {
        // Collections.emptyMap is an immutable shared instance, so a caller that tries to add
        // entries to it gets UnsupportedOperationException.
        return Collections.emptyMap();
    }

    @Override
    public boolean savePreferredDialect(DialectKey dialectKey) {
        return false;
    }

    @Override
    public DialectKey preferredDialectForLanguage(LanguageKey languageKey) {
        return null;
    }

    @Override
    public List<DialectKey> recentlyUsedDialects(Translation.App app) {
        return Collections.emptyList();
    }

    @Override
    public boolean appendRecentlyUsedDialect(DialectKey dialectKey, Translation.App app) {
        return false;
    }

    @Override
    public Map<DialectKey, Dialect.Configuration> dialectConfigurations() {
        return Collections.emptyMap();
    }

    @Override
    public Dialect.Configuration configurationForDialect(DialectKey dialectKey) {
        return null;
    }

    @Override
    public boolean saveDialectConfiguration(Dialect.Configuration configuration) {
        return false;
    }

    @Override
    public Dialect.Configuration removeDialectConfiguration(DialectKey dialectKey) {
        // Returns null because no configuration is ever stored that could be removed.
        return null;
    }
}
