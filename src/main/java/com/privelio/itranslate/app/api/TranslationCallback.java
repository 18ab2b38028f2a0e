package com.privelio.itranslate.app.api;

import com.cynolor.translationkit.translation.TextTranslationResult;

import kotlin.c_2;
import kotlin.d.a.b_2;

public class TranslationCallback {

    public static class Success implements b_2<TextTranslationResult, c_2> {
        @Override
        public c_2 invoke(TextTranslationResult textTranslationResult) {
            return null;
        }
    }

    public static class Failure implements b_2<String, c_2> {
        @Override
        public c_2 invoke(String message) {
            return null;
        }
    }
}
