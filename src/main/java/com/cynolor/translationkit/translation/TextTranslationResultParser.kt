/*
 * Converts translation objects to and from JSON with one Gson instance and reports each outcome
 * through success or failure callbacks instead of return values. The Gson is built once per parser
 * by the companion factory. It reads and writes only fields marked with Gson's Expose annotation,
 * and it accepts lenient JSON. Custom adapters map the Provider, WordClass and Gender enums to
 * their string codes, and map Dialect to and from a key string through the injected
 * DialectProvider. A JsonValidatonInceptor adapter factory is registered alongside the adapters.
 */
package com.cynolor.translationkit.translation

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.cynolor.translationkit.dialects.Dialect
import com.cynolor.translationkit.translation.TextTranslation.Gender
import com.cynolor.translationkit.translation.TextTranslation.Provider
import com.cynolor.translationkit.translation.TextTranslation.WordClass
import java.lang.reflect.Type

class TextTranslationResultParser(dialectProvider : DialectProvider) {

    /**
     * Built once at construction, and the Dialect adapter inside it holds dialectProvider, so
     * every parse resolves dialects through that same provider.
     */
    val gson = getGsonParser(dialectProvider)

    fun toJson(any: Any, onSuccess: (String) -> Unit, onFailure: (String) -> Unit) {
        // Nothing is caught here, so an exception thrown by Gson while serializing reaches the
        // caller instead of onFailure.
        gson.toJson(any)?.let(onSuccess) ?: onFailure("Parsing object to json string failed")
    }

    fun fromJson(jsonString: String, clazz: Class<*>, onSuccess: (Any) -> Unit, onFailure: (String) -> Unit) {
        // An empty string is rejected before Gson sees it, so it never becomes a null result or a
        // parse error.
        if (jsonString.isEmpty()) {
            onFailure("Unable to parse empty json string")
        } else {
            // A null result from Gson, or JSON it cannot read, goes to onFailure, so onSuccess
            // always receives a non-null object.
            val result = try { gson.fromJson(jsonString, clazz) } catch (e: JsonParseException) { null }
            result?.let(onSuccess) ?: onFailure("Parsing json string to object failed")
        }
    }

    interface PostValidation {
        fun valid(any: Any) : Boolean
    }

    /**
     * Gives the Dialect for a language string read from JSON, and a null return leaves that
     * dialect unset in the parsed object.
     */
    interface DialectProvider {
        fun dialectForString(language: String) : Dialect?
    }

    class ProviderTypeAdapter : JsonDeserializer<Provider>, JsonSerializer<Provider> {
        override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): Provider {
            // Matches the string against each Provider's provider code, and both an unknown code
            // and a missing element fall back to ITRANSLATE, so "xyz" reads as ITRANSLATE.
            return json?.let { Provider.values().firstOrNull { it.provider == json.asString } ?: Provider.ITRANSLATE } ?: Provider.ITRANSLATE
        }

        override fun serialize(src: Provider?, type: Type?, context: JsonSerializationContext?): JsonElement {
            // A null provider is written as an empty string, which reads back as ITRANSLATE unless
            // some provider's code is itself empty.
            return src?.let { JsonPrimitive(it.provider) } ?: JsonPrimitive("")
        }
    }

    class WordClassTypeAdapter : JsonDeserializer<WordClass>, JsonSerializer<WordClass> {
        override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): WordClass? {
            // Unlike Provider there is no fallback here, so a string matching no wordClass code
            // yields null.
            return json?.let { WordClass.values().firstOrNull { it.wordClass == json.asString } }
        }

        override fun serialize(src: WordClass?, type: Type?, context: JsonSerializationContext?): JsonElement {
            return src?.let { JsonPrimitive(it.wordClass) } ?: JsonPrimitive("")
        }
    }

    class GenderTypeAdapter : JsonDeserializer<Gender>, JsonSerializer<Gender> {
        override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): Gender? {
            if (json == null) return Gender.OTHER
            // Only the empty string yields null, which matches what serialize writes for a null
            // Gender. A missing element and any other unknown code, such as "x", become OTHER.
            return when (json.asString) {
                "m" -> Gender.MALE
                "f" -> Gender.FEMALE
                "n" -> Gender.NEUTER
                "o" -> Gender.OTHER
                "" -> null
                else -> Gender.OTHER
            }
        }

        override fun serialize(src: Gender?, type: Type?, context: JsonSerializationContext?): JsonElement {
            return src?.let { JsonPrimitive(it.gender) } ?: JsonPrimitive("")
        }
    }

    class DialectTypeAdapter(val dialectProvider : DialectProvider) : JsonDeserializer<Dialect?>, JsonSerializer<Dialect> {
        override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): Dialect? {
            // Resolution is left entirely to the provider, so an unknown language string gives
            // whatever it returns, possibly null.
            return json?.let { dialectProvider.dialectForString(json.asString) }
        }

        override fun serialize(src: Dialect, type: Type?, context: JsonSerializationContext?): JsonElement {
            // Writes the key's value as a string, and writes an empty JSON object only when no key
            // value is available.
            return src?.key?.value?.let { JsonPrimitive(it) } ?: JsonObject()
        }
    }

    companion object {
        /**
         * Each adapter is bound to its exact class, and setLenient lets Gson accept relaxed JSON
         * such as unquoted names.
         */
        fun getGsonParser(dialectProvider : DialectProvider): Gson {
            val builder = GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(Provider::class.java, ProviderTypeAdapter())
                    .registerTypeAdapter(WordClass::class.java, WordClassTypeAdapter())
                    .registerTypeAdapter(Gender::class.java, GenderTypeAdapter())
                    .registerTypeAdapter(Dialect::class.java, DialectTypeAdapter(dialectProvider = dialectProvider))
                    .registerTypeAdapterFactory(JsonValidatonInceptor())
                    .setLenient()

            return builder.create()
        }
    }
}
