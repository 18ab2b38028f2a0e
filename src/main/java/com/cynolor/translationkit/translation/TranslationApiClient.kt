/*
 * Sends text translation requests to an HTTP API asynchronously with OkHttp. The first translate
 * computes an MD5-based API key and serializes a TextTranslationRequest to JSON through
 * textParser. The second translate posts that JSON with headers to endpoint.url plus the path and
 * parses the reply into a TextTranslationResult. Calls in flight are kept in callList so that
 * cancelAll can cancel them. A cancelled call reports Translator.Error.CANCEL.value through
 * onFailure, and all results arrive on OkHttp's callback threads.
 */
package com.cynolor.translationkit.translation

import com.cynolor.translationkit.dialects.Dialect
import com.cynolor.translationkit.dialects.DialectKey
import java.io.IOException
import java.security.DigestException
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class TranslationApiClient(
        val dialects : TextTranslationResultParser.DialectProvider,
        val endpoint : TranslationApiEndpoint,
        val textParser : TextTranslationResultParser,
        val gudId : String,
        val userAgent : String
) : Translator.Service {

    /**
     * Uses the SECURE endpoint and builds a new parser from the same dialect provider.
     */
    constructor(dialects : TextTranslationResultParser.DialectProvider, gudId: String, userAgent: String) : this(dialects, TranslationApiEndpoint.SECURE, TextTranslationResultParser(dialects), gudId, userAgent)

    internal val client : OkHttpClient = OkHttpClient()
    /**
     * A copy-on-write list lets cancelAll iterate safely while callbacks on OkHttp threads remove
     * finished calls at the same time.
     */
    internal val callList = CopyOnWriteArrayList<Call>()
    val JSON = MediaType.parse("application/json; charset=utf-8")

    override fun translate(text: String, source: Dialect, target: Dialect, input: Translation.InputType,
                  onSuccess: (TextTranslationResult) -> Unit,
                  onFailure: (String) -> Unit
    ) {

        val apiKey = calculateApiKey(source, target, text)
        val config = TranslatorConfiguration(TranslationPath.TEXT, apiKey, input, true, gudId, userAgent)

        val serializeError : (String) -> Unit = {
            onFailure(it)
        }

        val serializeSuccess : (String) -> Unit = {
            translate(it, config, onSuccess, onFailure)
        }

        // If serialization fails, for example because the target is AUTO, onFailure runs
        // synchronously and no HTTP call is made.
        serializeTranslation(source, target, text, serializeSuccess, serializeError)
    }

    fun translate(payload: String, config: TranslatorConfiguration,
                  onSuccess: (TextTranslationResult) -> Unit,
                  onFailure: (String) -> Unit
    ) {

        val requestBuilder = createTranslationRequestHeader(payload, config)
        requestBuilder.url(endpoint.url + config.type.url)

        val call = client.newCall(requestBuilder.build())
        // The call is registered before enqueue so cancelAll can reach it, and both callbacks
        // remove it once they finish.
        callList.add(call)

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Reports cancellation with the CANCEL value rather than the IO message, so
                // callers can tell the two apart.
                if (call.isCanceled) {
                    onFailure(Translator.Error.CANCEL.value)
                } else {
                    onFailure("API error "+e.message)
                }
                callList.remove(call)
            }

            override fun onResponse(call: Call, response: Response) {
                if (call.isCanceled) {
                    // The body is not read in this branch, so the response is closed explicitly.
                    response.close()
                    onFailure(Translator.Error.CANCEL.value)
                } else {
                    if (!response.isSuccessful) {
                        onFailure("API call failed with ${response.code()}, ${response.body()!!.string()}")
                    } else {
                        val string = response.body()!!.string()

                        // The parser returns Any, and this cast holds because fromJson is given
                        // TextTranslationResult::class.java.
                        val liftedOnSuccess : (Any) -> Unit = { onSuccess(it as TextTranslationResult) }

                        textParser.fromJson(string, TextTranslationResult::class.java, liftedOnSuccess, onFailure)
                    }
                }
                callList.remove(call)
            }
        })
    }

    override fun cancelAll() {
        for (call in callList) {
            call.cancel()
        }
        // Clearing after cancelling is harmless, because a later remove from a callback on a call
        // no longer listed does nothing.
        callList.clear()
    }

    fun createTranslationRequestHeader(body: String, config: TranslatorConfiguration): Request.Builder {
        val builder = Request.Builder()
        builder.post(RequestBody.create(JSON, body))

        val premiumHeaderValue = if (config.premium) "1" else "0"

        builder.header("Content-Type", "application/json")
        builder.header("Content-Length", "${body.length}")
        builder.header("Input-Source", "${config.input.value}")
        builder.header("Premium", premiumHeaderValue)
        builder.header("Secure", "1")
        builder.header("API-Key", config.apiKey)
        builder.header("GUDID", config.gudId)
        builder.header("User-Agent", config.userAgent)

        return builder
    }

    fun serializeTranslation(source: Dialect, target: Dialect, data: String, onSuccess: (String) -> Unit, onFailure: (String) -> Unit) {

        // Returns before any request is built, since an automatic-detection key cannot name a
        // concrete target language.
        if  (target.key == DialectKey.AUTO) { onFailure("Target language key must not be `AutoLanguageDetectionKey`."); return; }

        val translationRequest = TextTranslationRequest(text = data, sourceDialect = source, targetDialect = target)

        textParser.toJson(translationRequest, onSuccess, onFailure)
    }

    companion object {
        private val DIGITS_LOWER = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

        // MD5 hex digest of the dialect keys and the sorted components, joined with "-"
        fun calculateApiKey(source: Dialect, target: Dialect, vararg components: String): String {
            // Components are sorted, so their order doesn't change the key. For keys "en" and "de"
            // with components ("b", "a"), the hashed text is "Translate-en-de-a-b-API_KEY_SALT".
            val builder = StringBuilder("Translate-${source.key.value}-${target.key.value}")
            for (component in components.sorted()) {
                builder.append("-$component")
            }
            builder.append("-API_KEY_SALT")

            val digest = MessageDigest.getInstance("MD5")
            try {
                val messageDigest = digest.digest(builder.toString().toByteArray())
                return String(encodeHex(messageDigest))
            } catch (e: CloneNotSupportedException) {
                throw DigestException("couldn't make digest of partial content")
            }
        }

        private fun encodeHex(data: ByteArray): CharArray {
            val length = data.size
            // Each byte takes two hex characters, so a 16-byte MD5 digest gives 32 characters.
            val out = CharArray(length shl 1)
            var j = 0
            for (i in 0 until length) {
                // Masking with 0xf0 drops sign extension. For byte 0xAB (signed -85), 0xA0 ushr 4
                // is 10, giving 'a', and the next line's low nibble 11 gives 'b'.
                out[j++] = DIGITS_LOWER[(data[i].toInt() and 0xf0) ushr 4]
                out[j++] = DIGITS_LOWER[data[i].toInt() and 0xf]
            }
            return out
        }
    }
}
