/*
 * Defines two callbacks that implement Kotlin's Function1, so Java code can pass them where Kotlin
 * expects a lambda.
 */
package com.privelio.itranslate.app.api;

import com.cynolor.translationkit.translation.TextTranslationResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class TranslationCallback {

    public static class Success implements Function1<TextTranslationResult, Unit> {
        /**
         * Receives the translation result, ignores it and returns null.
         */
        @Override
        public Unit invoke(TextTranslationResult textTranslationResult) {
            return null;
        }
    }

    public static class Failure implements Function1<String, Unit> {
        /**
         * Receives the failure message, ignores it and returns null.
         */
        @Override
        public Unit invoke(String message) {
            return null;
        }
    }
}
