package com.cynolor.translationkit.translation

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Interceptor based TypeAdapterFactory with the intention to validate the deserialized objects and return null if a validity check fails.
 */
class JsonValidatonInceptor : TypeAdapterFactory {

	override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
		// The delegate skips this factory, so reading does not recurse back into this adapter.
		return InterceptorAdapter(gson.getDelegateAdapter(this, type))
	}

	class InterceptorAdapter<T>(private val delegate: TypeAdapter<T>) : TypeAdapter<T>() {

		override fun write(out: JsonWriter, value: T?) {
			delegate.write(out, value)
		}

		override fun read(`in`: JsonReader): T? {
			val result = delegate.read(`in`)
			// Only PostValidation results are checked. One that fails valid() becomes null instead
			// of an invalid object.
			return if (result is TextTranslationResultParser.PostValidation) {
				if (result.valid(result)) result else null
			} else {
				result
			}
		}

	}

}
