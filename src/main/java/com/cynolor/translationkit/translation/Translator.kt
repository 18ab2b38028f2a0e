/*
 * Defines the contract for translators that hold an ordered list of services plus an optional
 * cache and store. The default translate tries the services in order. Each time a service reports
 * failure, it recurses over the remaining list. It stops on success, on a cancel error, or when no
 * services are left. Request bundles the text, the dialects and the two callbacks, which are
 * passed unchanged to each service.
 */
package com.cynolor.translationkit.translation

import com.cynolor.translationkit.dialects.Dialect
import com.cynolor.translationkit.translation.Translation.InputType
import java.security.NoSuchAlgorithmException
import java.util.Date

interface Translator {

    data class Request(
            val text: String,
            val source: Dialect,
            val target: Dialect,
            val input: InputType,
            val onSuccess: (TextTranslationResult) -> Unit,
            val onFailure: (String) -> Unit
    )

    /**
     * Services report errors as strings, so this value is compared against those strings to
     * recognise a cancellation.
     */
    enum class Error(val value: String) {
        /** Execution has been cancelled */
        CANCEL("cancel")

    }

    interface Cache {
        fun translationForKey(key: String): TextTranslationResult?
        fun addTranslation(translation: TextTranslationResult)
        fun removeAll()
    }

    interface Store {
        enum class Type { TEXT, CONVERSATION, WEBSITE }

        fun saveTranslation(translation: TextTranslationResult, input: InputType, type: Type, date: Date, onCompletion: () -> Unit, onFailure: (String) -> Unit)
    }

    interface Service {
        @Throws(NoSuchAlgorithmException::class)
        fun translate(
                text: String,
                source: Dialect,
                target: Dialect,
                input: InputType,
                onSuccess: (result: TextTranslationResult) -> Unit,
                onFailure: (error: String) -> Unit
        )

        fun cancelAll()
    }


    /** Tries the first service and falls back to the remaining ones on failure */
    fun translate(services: List<Service>, request: Request) {
        // assert only fires when JVM assertions are enabled; otherwise an empty list does nothing
        // and neither callback is called.
        assert(services.isNotEmpty())
        services.firstOrNull()?.let { service ->
            service.translate(request.text, request.source, request.target, request.input, request.onSuccess) { error: String ->
                val fallback = services.drop(1)
                when {
                    // With services A, B and C, a failure in A tries B, then C; if C also fails,
                    // its error goes to onFailure. A "cancel" error from any service stops the
                    // chain immediately.
                    fallback.isEmpty() || error == Error.CANCEL.value -> request.onFailure(error)
                    else -> translate(fallback, request)
                }
            }
        }
    }
    val services: List<Service>
    val cache: Cache?
    val store: Store?

    fun cancelAll() {
        services.forEach { service ->
            service.cancelAll()
        }
    }
}
