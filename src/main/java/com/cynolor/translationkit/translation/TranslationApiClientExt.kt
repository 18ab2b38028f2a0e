/*
 * Sends a user's correction of a translation to the service's contributions endpoint. The public
 * contribution function checks its input and builds a copy of the result that carries the
 * correction in target.contribution. It serializes that copy through textParser.toJson, and only
 * after serialization succeeds does it post the JSON asynchronously. Outcomes are reported through
 * onCompletion or onError.
 */
package com.cynolor.translationkit.translation

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

fun TranslationApiClient.contribution(correction: String, translation: TextTranslationResult, onCompletion: () -> Unit, onError: (error: String) -> Unit) {
    // An empty correction or a missing target fails at once, without serializing or making any
    // network call.
    if (correction.isEmpty() || translation.target == null) {
        onError("Correction or translation target is empty")
    } else {
        val contribution = prepareContribution(correction, translation)
        textParser.toJson(contribution, onSuccess = { json ->
            contribute(json, onCompletion, onError)
        }, onFailure = onError)
    }
}

private fun TranslationApiClient.prepareContribution(correction: String, translation: TextTranslationResult): TextTranslationResult {
    // The null check in contribution makes this non-null here.
    var target = translation.target!!
    if (target.contribution == null) {
        // A fresh contribution gets an empty first argument and the correction as its text.
        target = target.copy(contribution = TextTranslation.Contribution("", correction))
    } else {
        // An existing contribution is updated in place
        target.contribution?.text = correction
    }
    // The correction travels in target.contribution; the top-level data field is cleared in
    // the copy that gets serialized.
    return translation.copy(target = target, data = "")
}

private fun TranslationApiClient.contribute(json: String, onCompletion: () -> Unit, onError: (error: String) -> Unit) {
    val requestBody = RequestBody.create(this.JSON, json)

    val request = Request.Builder()
            .post(requestBody)
            .url(endpoint.url + "contributions")
            .build()

    // enqueue runs the request asynchronously, so onCompletion and onError are called on OkHttp's
    // worker thread, not the caller's.
    client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException?) {
            onError("API error " + e?.message)
        }

        override fun onResponse(call: Call, response: Response) {
            if (!response.isSuccessful) {
                // Any non-2xx status reports both the code and the response body text.
                onError("API call failed with " + response.code() + ",  " + response.body()?.string())
            } else {
                // The body is not needed on success, but closing the response is still required to
                // release the connection.
                response.close()
                onCompletion()
            }
        }
    })
}
