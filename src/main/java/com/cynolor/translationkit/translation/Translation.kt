/*
 * Declares that a translation carries a Dialect, along with enums naming the input source, the
 * side of a translation and the app a request came from.
 */
package com.cynolor.translationkit.translation

import com.cynolor.translationkit.dialects.Dialect

interface Translation {
    val dialect : Dialect

    /**
     * TranslationApiClient sends value as the Input-Source header, so these numbers must stay
     * stable.
     */
    enum class InputType(val value: Int) {
        WIDGET(0), VOICE_SPEECH_NUANCE(1), PASTE(2), APPLICATION(3), OPEN_URL(4), TODAY_WIDGET(5), WATCH(6), QUICK_ACTION(7), SAFARI_EXTENSION(8), IN_APP_BROWSER(9), KEYBOARD_EXTENSION(10), MESSAGES_EXTENSION_KEYBOARD(11), MESSAGES_EXTENSION_SPEECH_SYSTEM(12), MESSAGES_EXTENSION_SPEECH_NUANCE(13), VOICE_TEXT(14), VOICE_SPEECH_SYSTEM(15)
    }

    enum class Position {
        SOURCE, TARGET
    }

    enum class App(val value: String) {
        MAIN("main"), KEYBOARD("keyboard"), WIDGET("widget"), WATCH("watch"), BROWSER("safari"), CHAT("message")
    }
}
