package com.cynolor.translationkit.dialects

import com.cynolor.translationkit.dialects.Dialect.Voice
import com.cynolor.translationkit.dialects.Dialect.Voice.Gender
import com.cynolor.translationkit.dialects.Dialect.Voice.Provider

/** Dialects that are not the usual one of their language (Dialect.all gives them priority 1). */
internal val secondaryDialects = setOf(
    DialectKey.AR_AE, DialectKey.AR_EG, DialectKey.EN_AU, DialectKey.EN_UK, DialectKey.ES_MX,
    DialectKey.ES_US, DialectKey.FR_CA, DialectKey.PT_PT, DialectKey.ZH_HK
)

/** The voices of the dialects that speak, female first. */
internal val dialectVoices: Map<DialectKey, List<Voice>> = mapOf(
    DialectKey.DE to listOf(Voice(VoiceKey.ANNA, Gender.FEMALE, Provider.NUANCE), Voice(VoiceKey.MARKUS, Gender.MALE, Provider.NUANCE)),
    DialectKey.EN_UK to listOf(Voice(VoiceKey.KATE, Gender.FEMALE, Provider.NUANCE), Voice(VoiceKey.DANIEL, Gender.MALE, Provider.NUANCE)),
    DialectKey.EN_US to listOf(Voice(VoiceKey.SAMANTHA, Gender.FEMALE, Provider.NUANCE), Voice(VoiceKey.TOM, Gender.MALE, Provider.NUANCE)),
    DialectKey.ES_US to listOf(Voice(VoiceKey.USSPANISHFEMALE, Gender.FEMALE, Provider.ISPEECH), Voice(VoiceKey.USSPANISHMALE, Gender.MALE, Provider.ISPEECH)),
    DialectKey.FR_FR to listOf(Voice(VoiceKey.AURELIE, Gender.FEMALE, Provider.NUANCE), Voice(VoiceKey.THOMAS, Gender.MALE, Provider.NUANCE))
)

/** Per country of the locale: its usual (source, target) languages, the first pair being the default. */
val languagePriorities: Map<String, List<Pair<LanguageKey, LanguageKey>>> = mapOf(
    "US" to listOf(LanguageKey.EN to LanguageKey.ES),
    "GB" to listOf(LanguageKey.EN to LanguageKey.FR),
    "AU" to listOf(LanguageKey.EN to LanguageKey.ZH_CN),
    "CA" to listOf(LanguageKey.EN to LanguageKey.FR),
    "MX" to listOf(LanguageKey.ES to LanguageKey.EN),
    "ES" to listOf(LanguageKey.ES to LanguageKey.EN),
    "DE" to listOf(LanguageKey.DE to LanguageKey.EN),
    "AT" to listOf(LanguageKey.DE to LanguageKey.EN),
    "FR" to listOf(LanguageKey.FR to LanguageKey.EN),
    "BR" to listOf(LanguageKey.PT to LanguageKey.EN)
)

/**
 * Per country of the locale: the order of the dialects of the languages it orders differently.
 * A list names every dialect of each such language, since one it does not name sorts first.
 */
val dialectPriorities: Map<String, List<DialectKey>> = mapOf(
    "US" to listOf(DialectKey.ES_US, DialectKey.ES_MX, DialectKey.ES_ES),
    "GB" to listOf(DialectKey.EN_UK, DialectKey.EN_US, DialectKey.EN_AU),
    "AU" to listOf(DialectKey.EN_AU, DialectKey.EN_UK, DialectKey.EN_US),
    "CA" to listOf(DialectKey.FR_CA, DialectKey.FR_FR),
    "MX" to listOf(DialectKey.ES_MX, DialectKey.ES_US, DialectKey.ES_ES),
    "PT" to listOf(DialectKey.PT_PT, DialectKey.PT_BR)
)
