/*
 * Describes one dialect: its key, optional voices and speech recognition, a priority and a feature
 * set, with its language, three-letter code, writing direction and localized names derived from
 * the key when the object is built. The companion keeps one shared bundle of localized names,
 * reloads it when the default locale changes, and builds the map of every dialect from the
 * DialectKey values.
 */
package com.cynolor.translationkit.dialects

import com.cynolor.translationkit.UTF8Control
import java.util.Locale
import java.util.MissingResourceException
import java.util.ResourceBundle

data class Dialect (
    val key: DialectKey,
    val voices: List<Voice>?,
    val asr: Asr?,
    val priority: Int = 0,
    val features: Set<Feature> = emptySet()
) {
    enum class WritingDirection(val string: String) {
        LEFT_TO_RIGHT("left"), RIGHT_TO_LEFT("right");
    }

    data class Voice(val key: VoiceKey, val gender: Gender, val provider: Provider) {
        enum class Gender(val string: String) {
            MALE("male"), FEMALE("female");
        }

        enum class Provider {
            SYSTEM,
            NUANCE,
            ISPEECH,
            ITRANSLATE
        }
    }

    data class Asr(val key: AsrKey, val host: String)

    enum class Feature(val string: String) {
        TEXT("text"), WEB("web"), OFFLINE("offline"), VOICE("voice"), CONJUGATION("conjugation");
    }

    data class Configuration(val dialectKey: DialectKey, val voice: Voice, val speed: Double?)

    val language: LanguageKey = key.languageKey()
    val languageCode3: Iso6392Code = key.languageKey().threeLetterCode()
    val writingDirection: WritingDirection = key.writingDirection()
    /**
     * Both names fall back to the raw key value only when no bundle could be loaded.
     */
    val localizedDialectname: String = bundle()?.getString(key.value) ?: key.value
    val localizedLanguageName: String = bundle()?.getString(language.value) ?: language.value

    companion object {
        var _bundle: ResourceBundle? = null

        fun bundle(): ResourceBundle? {
            // See if we already have the right bundle in the cache
            if (_bundle?.locale != Locale.getDefault()) {
                _bundle = try {
                    ResourceBundle.getBundle("languages", UTF8Control())
                } catch (e: MissingResourceException) {
                    null
                }
            }
            return _bundle
        }

        /**
         * Every dialect, keyed by its key: each language's usual dialect first (priority 0), its other
         * dialects after it (priority 1). All translate text; those with voices also speak.
         */
        fun all(): Map<DialectKey, Dialect> = DialectKey.values().sortedBy { it in secondaryDialects }.associate {
            val voices = dialectVoices[it]
            it to Dialect(it, voices, null, if (it in secondaryDialects) 1 else 0,
                if (voices != null) setOf(Feature.TEXT, Feature.VOICE) else setOf(Feature.TEXT))
        }
    }
}
