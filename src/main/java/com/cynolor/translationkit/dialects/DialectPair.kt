/*
 * Pairs a source and target dialect; inverted swaps them, and toString concatenates both key
 * values.
 */
package com.cynolor.translationkit.dialects

data class DialectPair(val source: Dialect, val target: Dialect){
    inline fun inverted(): DialectPair = DialectPair(source=target, target=source)

    override fun toString(): String {
        return "${source.key.value}${target.key.value}"
    }
}
