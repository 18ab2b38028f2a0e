package com.cynolor.translationkit.dialects

/**
 * The key under which a dialect's speech recognizer (Dialect.Asr, on its host) knows the dialect.
 */
data class AsrKey(val value: String)
