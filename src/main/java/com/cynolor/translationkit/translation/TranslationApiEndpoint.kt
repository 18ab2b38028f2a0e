package com.cynolor.translationkit.translation

/**
 * Every URL ends with a slash so that relative paths can be appended by plain concatenation.
 */
enum class TranslationApiEndpoint(private val ownUrl: String) {
    /** Secure API over SSL */
    SECURE("https://ssl-api.langservice.example/v3/"),
    /** Fallback API without SSL */
    FALLBACK("http://api.langservice.example/v3/"),
    /** Staging server */
    STAGING("https://staging.langservice.example/v3/");

    /** With the `translator.server` setting (a base URL) every endpoint is `<base>/v3/`. */
    val url: String get() = System.getProperty("translator.server")?.let { "$it/v3/" } ?: ownUrl
}
