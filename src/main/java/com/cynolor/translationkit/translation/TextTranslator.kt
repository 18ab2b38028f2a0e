/*
 * Runs text translations through a primary service followed by fallback services, using the
 * translate(services, request) logic that the Translator interface supplies with its store and
 * cache.
 */
package com.cynolor.translationkit.translation

import com.cynolor.translationkit.dialects.Dialect

class TextTranslator(service : Translator.Service , fallbackServices : List<Translator.Service>, override val store : Translator.Store?, override val cache : Translator.Cache?) : Translator {

    /**
     * The primary service is always first, followed by the fallbacks in the order given.
     */
    override val services : List<Translator.Service> = listOf(service) + fallbackServices

    fun translate(text: String, source: Dialect, target: Dialect, input: Translation.InputType,
                  onSuccess: (TextTranslationResult) -> Unit,
                  onFailure: (String) -> Unit
    ){
        translate(services, Translator.Request(text, source, target, input, onSuccess, onFailure))
    }
}
