package com.cynolor.translationkit.translation

/**
 * Every URL ends with a slash so that relative paths can be appended by plain concatenation.
 */
enum class TranslationApiEndpoint(val url: String) {
    /** Secure API over SSL */
    SECURE("https://ssl-api.langservice.example/v3/"),
    /** Fallback API without SSL */
    FALLBACK("http://api.langservice.example/v3/"),
    /** Staging server */
    STAGING("https://staging.langservice.example/v3/")
}
