/*
 * Shapes a translation request so that serialization emits nested source and target objects
 * instead of the flat constructor fields.
 */
package com.cynolor.translationkit.translation

import com.google.gson.annotations.Expose
import com.cynolor.translationkit.dialects.Dialect

/**
 * Request data class for the translation endpoint
 */
data class TextTranslationRequest (
        val text: String,
        val sourceDialect: Dialect,
        val targetDialect: Dialect
) {
    @Expose val source: Source = Source(text, sourceDialect)
    @Expose val target: Target = Target(targetDialect)

    data class Source (
            @Expose val text: String,
            @Expose val dialect: Dialect
    )

    data class Target (
            @Expose val dialect: Dialect
    )
}
