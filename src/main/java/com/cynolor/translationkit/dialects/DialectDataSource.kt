/*
 * Resolves Dialect objects from dialect keys, language keys, free-form strings and locales, and
 * picks default source and target dialects. Construction groups the given dialects by language
 * once into languageMapping, which every lookup shares. String lookups try an exact dialect key,
 * then a language key, then parse the text as a locale identifier. Defaults depend on the locale's
 * country through languagePriorities and dialectPriorities, while languagesByFeature also honours
 * the settings' preferred dialects.
 */
package com.cynolor.translationkit.dialects

import com.cynolor.translationkit.dialects.Dialect.Feature
import com.cynolor.translationkit.translation.TextTranslationResultParser
import com.cynolor.translationkit.translation.Translation.App
import com.cynolor.translationkit.translation.Translation.Position
import java.util.Locale

class DialectDataSource(
    val dialects: Map<DialectKey, Dialect>,
    val locale: Locale,
    val settings: DialectSettings
) : TextTranslationResultParser.DialectProvider {
    /**
     * Uses Dialect.all() and the JVM default locale as read at construction time.
     */
    constructor(settings: DialectSettings) : this(Dialect.all(), Locale.getDefault(), settings)

    /**
     * Each list keeps the iteration order of dialects, which decides what firstOrNull returns in
     * the lookups below.
     */
    val languageMapping: Map<LanguageKey, List<Dialect>> = mapDialectsByLanguage(dialects)

    fun recentlyUsedDialects(app: App): List<Dialect> = emptyList()

    fun dialectForKey(key: DialectKey): Dialect? = dialects[key]

    override fun dialectForString(string: String): Dialect? {
        // A string that matches a language key never reaches locale parsing, so a language with no
        // dialects gives null here.
        val dialectKey = DialectKey.find(string)
        return if (dialectKey != null) {
            dialectForKey(key = dialectKey)
        } else {
            val languageKey = LanguageKey.find(string)
            if (languageKey != null) {
                dialectsForLanguage(language = languageKey).firstOrNull()
            } else {
                dialectForLocaleIdentifier(localeId = string)
            }
        }
    }

    fun dialectsForLanguage(language: LanguageKey): List<Dialect> = languageMapping[language] ?: emptyList()

    fun dialectForLocale(locale: Locale): Dialect? {
        return dialectForLocaleIdentifier(localeId = locale.toString())
    }

    fun dialectForPosition(position: Position, app: App): Dialect =
        defaultDialect(position)

    fun dialectPairForApp(app: App): DialectPair =
        DialectPair(
            source = dialectForPosition(position = Position.SOURCE, app = app),
            target = dialectForPosition(position = Position.TARGET, app = app)
        )

    /**
     * One dialect is chosen per language first, so a language is left out when its chosen dialect
     * lacks the feature, even if a sibling dialect has it.
     */
    fun languagesByFeature(feature: Feature): List<Dialect> =
        languagesByPriority().filter { feature in it.features }

    fun dialectForLocaleIdentifier(localeId: String): Dialect? {
        // Whole identifiers found in the table are rewritten before the exact-key lookup sees
        // them.
        val normalizedIdentifier = localeId.normalizedLocaleIdentifier()
        val dialectKey = DialectKey.find(normalizedIdentifier)
        if (dialectKey != null) {
            dialectForKey(dialectKey)?.let { return it }
        }
        // Splits on both '-' and '_', so a normalized pt-BR gives [pt, br]; every component
        // LanguageKey.find recognises adds all of that language's dialects, de-duplicated.
        val components = normalizedIdentifier.toLowerCase()
            .split('-')
            .flatMap { it.split('_') }
        val matchingDialects = components
            .mapNotNull { LanguageKey.find(it) }
            .flatMap(::dialectsForLanguage)
            .distinct()
        if (matchingDialects.isEmpty()) {
            return null
        }

        // Prefer a dialect whose key contains the last identifier component
        val country = components.lastOrNull()?.toLowerCase()
        // With a single component the "country" is the language code itself. The contains test is
        // a substring match, and the first such dialect wins.
        if (country != null) {
            matchingDialects.firstOrNull { it.key.value.toLowerCase().contains(country) }
                ?.let { return it }
        }

        return matchingDialects.firstOrNull()
    }

    fun saveDialectSelection(dialect: Dialect?, previousDialect: Dialect?, app: App): Boolean = false

    fun savePreferredDialectForLanguage(dialect: Dialect): Boolean = false

    fun popularDialectPairs(): List<DialectPair> = emptyList()

    fun popularDialects(rule: PopularityRule): List<Dialect> = emptyList()

    private fun defaultDialect(position: Position): Dialect {
        val countryCode = locale.country
        return if (countryCode != null) {
            // The country's first listed pair gives the source (first) or target (second)
            // language; no entry or an empty list leads to the fallback.
            val language = languagePriorities[countryCode].orEmpty().firstOrNull()?.let {
                langPair -> when(position) {
                    Position.SOURCE -> langPair.first
                    Position.TARGET -> langPair.second
                }
            }
            if (language != null) {
                // No preferred key is passed, so only country ordering or dialect priority
                // decides.
                pickDialectByPriority(language = language, defaultDialect = null) ?: fallbackDialect(position)
            } else {
                fallbackDialect(position)
            }
        } else {
            fallbackDialect(position)
        }
    }

    private fun pickDialectByPriority(language: LanguageKey, defaultDialect: DialectKey?): Dialect? {
        val countryCode = locale.country
        // An explicit key wins only when it exists in dialects; otherwise ranking goes on as if
        // none were given.
        defaultDialect?.run {
            val dialect : Dialect? = dialectForKey(this)
            if (dialect != null) {
                return dialect
            }
        }
        val candidates = dialectsForLanguage(language)
        val priorities = dialectPriorities[countryCode]
        // Country specific ordering wins over the dialects' own priority; dialects off the list follow it
        return if (priorities != null) {
            // Example: with priorities [B, A] and candidates [A, C, B], the ranks are 1, 2, 0, so
            // B is chosen. An absent dialect such as C takes priorities.size, and because sortedBy
            // is stable, absent dialects keep their mapping order.
            candidates.sortedBy { priorities.indexOf(it.key).takeIf { index -> index >= 0 } ?: priorities.size }.firstOrNull()
        } else {
            candidates.sortedBy { it.priority }.firstOrNull()
        }
    }

    private fun fallbackDialect(position: Position): Dialect = when (position) {
        // These are built directly rather than looked up, so a result exists even when these keys
        // are missing from dialects.
        Position.SOURCE -> Dialect(DialectKey.EN_US, null, null)
        Position.TARGET -> Dialect(DialectKey.ES_US, null, null)
    }

    private fun languagesByPriority(): List<Dialect> {
        val preferred = settings.preferredDialects()
        // Each distinct language gets one pick, with the settings' preferred key tried first;
        // languages with no dialect are dropped, and AUTO is filtered out afterwards.
        val sortedLanguagesByPriority = dialects.map { it.value.language }.distinct()
            .mapNotNull { language -> pickDialectByPriority(language = language, defaultDialect = preferred[language]) }
        return sortedLanguagesByPriority.filter { it.key != DialectKey.AUTO }
    }

    private fun mapDialectsByLanguage(dialects: Map<DialectKey, Dialect>): Map<LanguageKey, List<Dialect>> {
        val mapping = mutableMapOf<LanguageKey, MutableList<Dialect>>()
        for (dialect in dialects.values) {
            val list = mapping[dialect.language] ?: mutableListOf()
            list.add(dialect)
            mapping[dialect.language] = list
        }
        return mapping
    }
}

fun String.normalizedLocaleIdentifier(): String {
    val normalizedIdentifiers: Map<String, String> = mapOf(
        "" to "",
        "" to "",
        "zh_Hans" to "",
        "" to "",
        "" to "",
        "" to "",
        "" to "",
        "zh_Hant" to "",
        "" to "",
        "" to "",
        "" to ""
    )
    val replacements: Map<String, String> = mapOf(
        "" to ""
    )

    // An exact table match replaces the whole identifier, otherwise the input is kept; each
    // replacement pair is then applied in map order.
    var normalized = normalizedIdentifiers[this] ?: this
    replacements.forEach { (target, replacement) -> normalized = normalized.replace(target, replacement) }
    return normalized
}
