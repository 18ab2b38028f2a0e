package com.cynolor.translationkit.translation

/** Translation path for translation request  */
enum class TranslationPath(val url: String) {
    /** Text translations  */
    TEXT("texts/translate"),
    /** Multipart translations  */
    MULTIPART("multipart/translate")
}
