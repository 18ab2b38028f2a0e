/*
 * Declares storage for per-dialect configurations, per-language preferred dialects, per-app source
 * and target selections, and per-app recent-dialect lists, all keyed by DialectKey. Key builds the
 * string names these values are stored under: fixed names for preferences and configurations, and
 * per-app names for positions and recents.
 */
package com.cynolor.translationkit.dialects

import com.cynolor.translationkit.dialects.Dialect.Configuration
import com.cynolor.translationkit.translation.Translation.App
import com.cynolor.translationkit.translation.Translation.Position

interface DialectSettings {
    fun dialectConfigurations(): Map<DialectKey, Configuration>

    fun configurationForDialect(dialectKey: DialectKey): Configuration?

    fun saveDialectConfiguration(configuration: Configuration): Boolean

    fun removeDialectConfiguration(dialectKey: DialectKey): Configuration?

    fun preferredDialects(): Map<LanguageKey, DialectKey>

    fun preferredDialectForLanguage(languageKey: LanguageKey): DialectKey?

    fun savePreferredDialect(dialectKey: DialectKey): Boolean

    fun dialectForPosition(position: Position, app: App): DialectKey?

    fun saveDialectForPosition(dialectKey: DialectKey, position: Position, app: App): Boolean

    fun recentlyUsedDialects(app: App): List<DialectKey>

    fun appendRecentlyUsedDialect(dialectKey: DialectKey, app: App): Boolean

    class Key {
        companion object {
            val PREFERRED = "dialect.PREFERRED"
            val CONFIGURATIONS = "dialect.CONFIGURATIONS"
            fun keyForPosition(position: Position, app: App): String {
                // Any position other than SOURCE gets the target prefix, and the app's value is
                // appended after a dot.
                val key = if (position == Position.SOURCE) "dialect.source" else "dialect.target"
                return key + "." + app.value
            }
            fun keyForRecentlyUsed(app: App): String {
                return "dialect.recent." + app.value
            }
            /**
             * Gives three keys for each App value, in source, target, recent order, followed by
             * the two fixed keys.
             */
            fun all(): List<String> {
                val keys = mutableListOf<String>()
                keys.addAll(App.values().flatMap {
                    listOf(
                        keyForPosition(Position.SOURCE, it),
                        keyForPosition(Position.TARGET, it),
                        keyForRecentlyUsed(it))
                    })
                keys.addAll(listOf(CONFIGURATIONS, PREFERRED))
                return keys
            }
        }
    }
}
