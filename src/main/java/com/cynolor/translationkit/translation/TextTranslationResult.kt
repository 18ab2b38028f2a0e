/*
 * Holds the endpoint's full answer: source and target TextTranslation sides, plus optional
 * did_you_mean and wrong_language hints. The data property has no @Expose, so Gson leaves it
 * unread when it excludes unannotated fields.
 */
package com.cynolor.translationkit.translation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.cynolor.translationkit.dialects.Dialect

/**
 * Result data class for the translation endpoint
 */
data class TextTranslationResult (
        @Expose val source: TextTranslation,
        @Expose val target: TextTranslation,
        @SerializedName("did_you_mean")
        @Expose val didYouMean: String?,
        @SerializedName("wrong_language")
        @Expose val wrongLanguage: Dialect?,
        val data: String
) : TextTranslationResultParser.PostValidation {
    /**
     * Returns false for a TextTranslationResult argument when this instance's source or target is
     * null.
     */
    override fun valid(any: Any): Boolean {
        return when (any) {
            null -> false;
            is TextTranslationResult -> {
                // Deserialized instances may carry nulls in non-null properties
                if (source == null || target == null) return false
                true
            }
            else -> true
        }
    }
}
