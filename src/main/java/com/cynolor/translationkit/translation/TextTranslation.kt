/*
 * Models one side of a translation response as Gson data, with nested types for attribution,
 * contribution, gender, meanings and word class. With Gson set to honour @Expose, only annotated
 * fields are read. The keys possible_infinitive and class map to possibleInfinitive and
 * Meaning.wordClass. Meanings hold further TextTranslation entries, so the structure nests
 * recursively. TextTranslation and Meaning implement PostValidation so that deserialized instances
 * lacking required values can be rejected.
 */
package com.cynolor.translationkit.translation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.cynolor.translationkit.dialects.Dialect
import java.net.URL

/**
 * Result data class for the translation endpoint
 */
data class TextTranslation (
        @Expose override val dialect: Dialect,
        @Expose val text: String,
        @Expose val gender: Gender?,
        @Expose val transliteration: String?,
        @Expose val attribution: Attribution?,
        @Expose val meanings: List<Meaning>?,
        @Expose val contribution: Contribution?,
        @SerializedName("possible_infinitive")
        @Expose val possibleInfinitive: String?
) : TextTranslationResultParser.PostValidation, Translation {
    /**
     * For a TextTranslation argument, returns false when this instance's text is null or empty or
     * its dialect is null; arguments of any other type return true.
     */
    override fun valid(any: Any): Boolean {
        return when (any) {
            null -> false;
            is TextTranslation -> {
                // Deserialized instances may carry nulls in non-null properties
                if (text == null || text.isEmpty()) return false
                if (dialect == null) return false
                true
            }
            else -> true
        }
    }

    data class Attribution (
            @Expose val link: URL?,
            @Expose val provider: Provider
    )

    enum class Provider (public val provider: String) {
        ITRANSLATE(""),
        GOOGLE("googlev2"),
        MICROSOFT("microsoft")
    }

    data class Contribution (
            @Expose val display: String,
            @Expose var text: String?
    )

    /**
     * Each constant carries a one-letter code, such as f for FEMALE.
     */
    enum class Gender (public val gender: String) {
        FEMALE("f"),
        MALE("m"),
        NEUTER("n"),
        OTHER("o")
    }

    data class Meaning (
            @SerializedName("class")
            @Expose val wordClass: WordClass?,
            @Expose val context: String,
            @Expose val entries: List<TextTranslation>
    ): TextTranslationResultParser.PostValidation {
        /**
         * Rejects a Meaning argument whose context or entries list is null or empty, because Gson
         * can leave non-null Kotlin properties null; arguments of other types return true.
         */
        override fun valid(any: Any): Boolean {
            return when (any) {
                null -> false;
                is Meaning -> {
                    if (any.context == null || any.context.isEmpty()) return false
                    if (any.entries == null || any.entries.isEmpty()) return false
                    true
                }
                else -> true
            }
        }
    }

    enum class WordClass (public val wordClass: String) {
        ADJECTIVE("adjective"),
        NOUN("noun"),
        VERB("verb"),
        OTHER("other")
    }
}
