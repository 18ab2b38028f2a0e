package com.cynolor.translationkit.translation

import com.cynolor.translationkit.translation.Translation.InputType

/**
 * Translator configuration.
 *
 * @param	type			Request type, decides the translation path
 * @param	apiKey			Api key required to access the translation service
 * @param	input			Input type of the translation
 * @param	premium			Indicates premium usage
 * @param	gudId			User id
 * @param	userAgent		Useragent used
 */
data class TranslatorConfiguration (
    val type: TranslationPath,
    val apiKey: String,
    val input: InputType,
    val premium: Boolean,
    val gudId: String,
    val userAgent: String
)
