package com.cynolor.translationkit.dialects

class DialectConfigurationDataSource(val settings: DialectSettings) {
    /**
     * configurationForDialect is a convenience method to automatically get either the saved Configuration for a
     * dialect key, or, in case it doesn't have any, the first voice of this dialect.
     * Returns null if the dialect has an empty voice list.
     */
    fun configurationForDialect(dialect: Dialect): Dialect.Configuration? =
        if (dialect.voices?.isEmpty() == true) {
            null
        } else {
            // A saved configuration wins over the first voice.
            settings.configurationForDialect(dialect.key) ?: dialect.voices?.firstOrNull()?.let {
                Dialect.Configuration(
                    dialectKey = dialect.key,
                    voice = it,
                    speed = null
                )
            }
        }
}
