/*
 * Keeps one parsed catalog of languages and their dialects, read from a raw JSON resource on first
 * use, and stores the user's chosen input and output languages and dialects in shared preferences.
 * Every lookup goes through getLanguageLoader, which links each dialect to its language, refreshes
 * its localized name and pro flag, and sorts languages by name. A selection is saved under its own
 * key and also moved to the front of a comma-separated recent list capped at five. There is one
 * such list for languages and one for dialects, each shared by input and output. The getters read
 * those keys back and resolve them against the catalog.
 */
package com.privelio.itranslate.app.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import crash.reporting.CrashReporter;

import com.google.gson.Gson;
import com.privelio.itranslate.app.widgets.AppUtils;
import com.privelio.itranslate.app.model.Dialect;
import com.privelio.itranslate.app.model.Language;
import com.privelio.itranslatevoiceandroid.R;



import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Provides access to languages and user settings
 */
public class LanguageProvider {

    /**
     * Preference keys; the input and output keys hold single dialect or language keys, the recent
     * keys hold comma-separated lists, newest first.
     */
    private final static String PREFERENCES_INPUT_DIALECT_KEY = "inputDialect";
    private final static String PREFERENCES_OUTPUT_DIALECT_KEY = "outputDialect";
    private final static String PREFERENCES_INPUT_LANGUAGE_KEY = "inputLanguage";
    private final static String PREFERENCES_OUTPUT_LANGUAGE_KEY = "outputLanguage";
    private final static String PREFERENCES_RECENT_LANGUAGES_KEY = "recentLanguages";
    private final static String PREFERENCES_RECENT_DIALECT_KEY = "recentDialects";
    /**
     * Cap applied separately to the recent-language list and the recent-dialect list.
     */
    private static final int MAX_RECENT_LANGUAGES = 5;
    /**
     * Parsed catalog cached for the life of the process; stays null until the first
     * getLanguageLoader call.
     */
    private static LanguageLoader mLanguageLoader = null;

    /**
     * Parses the JSON only on the first call, but the linking, name lookup and sorting below run
     * on every call, on the same cached objects.
     */
    private static LanguageLoader getLanguageLoader(Context ctx) {
        if (mLanguageLoader == null) {
            String jsonString = loadJSONAsString(ctx);
            mLanguageLoader = new Gson().fromJson(jsonString,
                    LanguageLoader.class);
        }

        // ensure reference for easy access
        for (Language lang : mLanguageLoader.languages) {
            for (Dialect d : lang.dialects) {
                // Back-reference that setOutputDialect and getOutputDialect read to check for the
                // auto language.
                d.language = lang;
                // The dialect's current localized name is the fallback when no string resource
                // matches its key.
                d.setLocalizedName(lookupDialectName(ctx, d.key,
                        d.getLocalizedName(ctx)));
                // A dialect is pro unless its key appears in mNonProLanguages, compared
                // case-sensitively.
                d.setIsProDialect(!mNonProLanguages.contains(d.key));
            }
        }

        // sort languages alphabetically
        try {
            // Sorts the shared list in place, case-insensitively by the localized name of the
            // dialect each Language returns; if that throws, the error is logged and the catalog
            // is still returned.
            Collections.sort(mLanguageLoader.languages,
                    new Comparator<Language>() {
                        public int compare(Language lang1, Language lang2) {
                            String name1 = lang1.getDialect(ctx)
                                    .getLocalizedName(ctx);
                            String name2 = lang2.getDialect(ctx)
                                    .getLocalizedName(ctx);

                            return name1.compareToIgnoreCase(name2);
                        }
                    });
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        return mLanguageLoader;
    }

    public static String lookupDialectName(Context context, String key,
                                           String standardName) {
        String dialectName = standardName;

        try {
            // language resources keys
            String resourceKey = key.replace("-", "_");
            resourceKey = resourceKey.toLowerCase();

            // strings resource id
            int dialectNameResourceId = AppUtils.getIntFieldValue(resourceKey,
                    R.string.class);

            // retrieve localized name or keep the given one
            String localizedDialectName = context.getResources().getString(
                    dialectNameResourceId);

            if (localizedDialectName != null) {
                dialectName = localizedDialectName;
            }
        } catch (Exception e) {
            // A missing field or resource lands here; the error is logged and standardName is
            // returned unchanged.
            CrashReporter.logException(e);
        }

        return dialectName;
    }

    /**
     * Gson target whose languages field is filled from the top-level languages array of the JSON.
     */
    private class LanguageLoader {
        ArrayList<Language> languages;
    }

    /**
     * Dialect keys marked as non-pro in getLanguageLoader; every other dialect key counts as pro.
     */
    private static final ArrayList<String> mNonProLanguages = new ArrayList<>(Arrays.asList("en-US", "en-UK", "ar-SA",
            "es-ES", "de", "it", "fr-FR", "ru", "ja", "zh-CN", "pt-PT"));

    /**
     * Returns the cached, sorted list itself, so changes a caller makes to it are seen by every
     * later lookup.
     */
    public static ArrayList<Language> availableLanguages(Context ctx) {
        return getLanguageLoader(ctx).languages;
    }

    public static ArrayList<Dialect> asrDialectsWithTTS(Context ctx,
                                                        boolean hasTTS) {
        LanguageLoader languageLoader = getLanguageLoader(ctx);
        ArrayList<Dialect> dialects = new ArrayList<Dialect>();

        for (Language lang : languageLoader.languages) {
            for (Dialect d : lang.dialects) {
                // Only dialects with a non-empty asr value qualify, and their TTS availability
                // must equal hasTTS exactly, so false selects dialects without TTS rather than all
                // of them.
                if (d.asr != null && d.asr.length() > 0) {
                    if (d.ttsAvailable() == hasTTS) {
                        dialects.add(d);
                    }
                }
            }
        }
        return dialects;
    }

    /**
     * Returned dialects follow the stored order, newest first; keys that no longer match a catalog
     * dialect are dropped, and on any failure the list built so far is returned.
     */
    public static ArrayList<Dialect> getRecentDialects(final Context context) {
        ArrayList<Dialect> recentDialects = new ArrayList<Dialect>();

        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.cynolor.iTranslate", Context.MODE_PRIVATE);
            String csvList = prefs.getString(PREFERENCES_RECENT_DIALECT_KEY,
                    "");

            ArrayList<String> recentDialectKeys = new ArrayList<String>();
            // The length check matters because splitting an empty string yields one empty key
            // rather than none.
            if (csvList.length() > 0)
                recentDialectKeys = new ArrayList<String>(
                        Arrays.asList(csvList.split(",")));

            for (String recentKey : recentDialectKeys) {
                Dialect dialect = LanguageProvider.getDialectWithKey(context,
                        recentKey);
                if (dialect != null)
                    recentDialects.add(dialect);
            }
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }

        return recentDialects;
    }

    /**
     * prefKey is the preference key under which the dialect key is stored individually, besides
     * the recent list.
     */
    private static void addRecentDialect(final Context context,
                                         String dialectKey, String prefKey) {
        try {
            // auto is never recorded, neither under prefKey nor in the recent list.
            if (dialectKey.equals("auto"))
                return;
        } catch (Exception e1) {
            CrashReporter.logException(e1);
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.cynolor.iTranslate", Context.MODE_PRIVATE);

            // The individual key and the recent list go through this one editor and are written
            // together by apply at the end.
            SharedPreferences.Editor editor = prefs.edit();

            // store key individually
            editor.putString(prefKey, dialectKey);

            // now store recent languages also in a list sorted by last used
            ArrayList<Dialect> currentRecentDialects = getRecentDialects(context);

            // getRecentDialects reads preferences before apply, so it sees the list as it was
            // before this call.
            ArrayList<String> newRecentKeys = new ArrayList<String>();
            for (Dialect recent : currentRecentDialects) {
                // this dialect was recent before but gets added at
                // top again
                if (!recent.key.equals(dialectKey))
                    newRecentKeys.add(recent.key);
            }

            // add newest recent dialect to first position
            newRecentKeys.add(0, dialectKey);

            // Example: with de, fr-FR, it, ru, ja stored, adding es-ES gives es-ES, de, fr-FR, it,
            // ru, ja and the last entry ja is dropped; adding it instead only moves it to the
            // front, keeping five.
            if (newRecentKeys.size() > MAX_RECENT_LANGUAGES)
                newRecentKeys.remove(newRecentKeys.size() - 1);

            editor.putString(PREFERENCES_RECENT_DIALECT_KEY,
                    TextUtils.join(",", newRecentKeys));
            editor.apply();
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }

    /**
     * Unlike asrDialectsWithTTS, groups the matching dialects under new Language objects that copy
     * key, text_alignment and transliteration; languages with no matching dialect are left out.
     */
    public static ArrayList<Language> asrLanguagesWithTTS(Context ctx,
                                                          boolean hasTTS) {
        LanguageLoader languageLoader = getLanguageLoader(ctx);
        ArrayList<Language> languages = new ArrayList<Language>();

        for (Language lang : languageLoader.languages) {
            ArrayList<Dialect> filteredDialects = new ArrayList<Dialect>();
            for (Dialect d : lang.dialects) {
                if (d.asr != null && d.asr.length() > 0) {
                    if (d.ttsAvailable() == hasTTS) {
                        filteredDialects.add(d);
                    }
                }
            }
            if (filteredDialects.size() > 0) {
                Language filteredLang = new Language();
                filteredLang.key = lang.key;
                filteredLang.text_alignment = lang.text_alignment;
                filteredLang.transliteration = lang.transliteration;
                // The dialects are the cached objects, so their language field still points at the
                // full catalog Language, not at this copy.
                filteredLang.dialects = filteredDialects;
                languages.add(filteredLang);
            }
        }
        return languages;
    }

    /**
     * Same comma-separated format as the recent dialects, but without a try block; an unknown key
     * is skipped.
     */
    public static ArrayList<Language> recentLanguages(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.cynolor.iTranslate", Context.MODE_PRIVATE);
        String csvList = prefs.getString(PREFERENCES_RECENT_LANGUAGES_KEY, "");

        ArrayList<String> recentLanguageKeys = new ArrayList<String>();
        if (csvList.length() > 0)
            recentLanguageKeys = new ArrayList<String>(
                    Arrays.asList(csvList.split(",")));

        ArrayList<Language> recentLanguages = new ArrayList<Language>();
        for (String recentKey : recentLanguageKeys) {
            Language lang = LanguageProvider.getLanguageWithKey(context,
                    recentKey);
            if (lang != null)
                recentLanguages.add(lang);
        }
        return recentLanguages;
    }

    private static void addRecentLanguage(Context context, String languageKey,
                                          String prefKey) {
        // Returns without writing when any argument is null or when the key is auto.
        if (languageKey == null || prefKey == null || context == null) {
            return;
        }

        if (languageKey.equals("auto")) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(
                "com.cynolor.iTranslate", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        // store key individually
        editor.putString(prefKey, languageKey);

        // now store recent languages also in a list sorted by last used
        ArrayList<Language> currentRecentLanguages = recentLanguages(context);

        // Same move-to-front and cap as addRecentDialect, but over language keys; stored keys
        // unknown to the catalog are already dropped by recentLanguages, so they vanish on
        // rewrite.
        ArrayList<String> newRecentKeys = new ArrayList<String>();
        for (Language recent : currentRecentLanguages) {
            // this language was recent before but gets added at
            // top again
            if (!recent.key.equals(languageKey))
                newRecentKeys.add(recent.key);
        }

        // add newest recent language to first position
        newRecentKeys.add(0, languageKey);

        if (newRecentKeys.size() > MAX_RECENT_LANGUAGES)
            newRecentKeys.remove(newRecentKeys.size() - 1);

        editor.putString(PREFERENCES_RECENT_LANGUAGES_KEY,
                TextUtils.join(",", newRecentKeys));
        editor.apply();
    }

    /**
     * Input and output languages share one recent list and differ only in the individual
     * preference key.
     */
    public static void setInputLanguage(Context context, Language inputLanguage) {
        addRecentLanguage(context, inputLanguage.key,
                PREFERENCES_INPUT_LANGUAGE_KEY);
    }

    public static void setOutputLanguage(Context context,
                                         Language outputLanguage) {
        addRecentLanguage(context, outputLanguage.key,
                PREFERENCES_OUTPUT_LANGUAGE_KEY);
    }

    /**
     * defaultKey is used only when nothing is stored; the result is null when the key matches no
     * catalog language.
     */
    public static Language inputLanguage(Context ctx, String defaultKey) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                "com.cynolor.iTranslate", Context.MODE_PRIVATE);
        String key = prefs.getString(PREFERENCES_INPUT_LANGUAGE_KEY,
                defaultKey);
        return getLanguageWithKey(ctx, key);
    }

    public static Language outputLanguage(Context ctx, String defaultKey) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                "com.cynolor.iTranslate", Context.MODE_PRIVATE);
        String key = prefs.getString(PREFERENCES_OUTPUT_LANGUAGE_KEY,
                defaultKey);
        return getLanguageWithKey(ctx, key);
    }

    public static void setInputDialect(Context context, Dialect inputDialect) {
        addRecentDialect(context, inputDialect.key,
                PREFERENCES_INPUT_DIALECT_KEY);
    }

    public static void setOutputDialect(Context context, Dialect outputDialect) {
        try {
            // A dialect of the auto language is not stored; if its language or key cannot be read,
            // the error is logged and the dialect is stored anyway.
            if (outputDialect.language.key.equals("auto"))
                return;
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }

        addRecentDialect(context, outputDialect.key,
                PREFERENCES_OUTPUT_DIALECT_KEY);
    }

    /**
     * Resolves the stored input dialect key, or defaultKey when none is stored; the result is null
     * when the key is unknown.
     */
    public static Dialect getInputDialect(Context ctx, String defaultKey) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                "com.cynolor.iTranslate", Context.MODE_PRIVATE);
        String key = prefs.getString(PREFERENCES_INPUT_DIALECT_KEY, defaultKey);
        return LanguageProvider.getDialectWithKey(ctx, key);
    }

    public static Dialect getOutputDialect(Context ctx, String defaultKey) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                "com.cynolor.iTranslate", Context.MODE_PRIVATE);

        String key = prefs.getString(PREFERENCES_OUTPUT_DIALECT_KEY,
                defaultKey);
        Dialect dialect = LanguageProvider.getDialectWithKey(ctx, key);
        try {
            // A stored dialect of the auto language is replaced by the dialect for defaultKey,
            // which is not itself checked; a null dialect makes this line throw, the error is
            // logged, and null is returned.
            if (dialect.language.key.equals("auto"))
                dialect = LanguageProvider.getDialectWithKey(ctx, defaultKey);
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }

        return dialect;
    }

    public static Language getLanguageWithKey(Context ctx, String key) {
        Language lang = null;
        for (Language language : getLanguageLoader(ctx).languages) {
            // Match is case-insensitive and the first hit in sorted order wins; a null key matches
            // nothing, so null is returned.
            if (language.key.equalsIgnoreCase(key)) {
                lang = language;
                break;
            }
        }
        return lang;
    }

    public static Dialect getDialectWithKey(Context ctx, String key) {
        // Scans dialects across all languages in catalog order and returns the first
        // case-insensitive match, or null.
        for (Language language : getLanguageLoader(ctx).languages) {
            for (Dialect d : language.dialects) {
                if (d.key.equalsIgnoreCase(key)) {
                    return d;
                }
            }
        }
        return null;
    }

    private static String loadJSONAsString(Context ctx) {

        Writer writer = new StringWriter();

        try {
            InputStream inputStream = ctx.getResources().openRawResource(
                    R.raw.languages);
            // Reads the whole languages resource as UTF-8 into a string in chunks sized by
            // available(); failures are logged and whatever was read so far is returned.
            int n = inputStream.available();
            char[] buffer = new char[n];
            Reader reader = new BufferedReader(new InputStreamReader(
                    inputStream, "UTF-8"));
            int nRead;
            try {
                while ((nRead = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, nRead);
                }
                inputStream.close();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        return writer.toString();
    }

}
