/*
 * Relays text-entry and cancel events to at most one registered delegate. A listener registers
 * itself on the shared instance from getInstance, and notifyTextChange or notifyCancel pass their
 * arguments straight to it; each notify call is dropped while no delegate is set.
 */
package com.privelio.itranslate.app.utils;

import com.privelio.itranslate.app.model.Language;

public class TextInputCompletionNotifier {

    private static TextInputCompletionNotifier mInstance = null;
    private TextInputCompletionNotifierDelegate mTextInputCompletionNotifierDelegate;

    public static TextInputCompletionNotifier getInstance() {
        // The instance is created on the first call, and every later call returns that same
        // object.
        if (mInstance == null)
            mInstance = new TextInputCompletionNotifier();
        return mInstance;
    }

    public interface TextInputCompletionNotifierDelegate {
        public void textInputDidEnterText(String text, Language fromLanguage, Language toLanguage);
        public void textInputDidCancel(String lastText, Language lastFromLanguage, Language lastToLanguage, int editTextCursorPosition);
    }

    /**
     * Only one delegate is held, so a new one replaces the previous one and passing null stops
     * delivery.
     */
    public void setTextInputCompletionNotifierDelegate(TextInputCompletionNotifierDelegate textInputCompletionNotifierDelegate) {
        mTextInputCompletionNotifierDelegate = textInputCompletionNotifierDelegate;
    }

    public void notifyTextChange(String text, Language fromLanguage, Language toLanguage) {
        if (mTextInputCompletionNotifierDelegate != null)
            mTextInputCompletionNotifierDelegate.textInputDidEnterText(text, fromLanguage, toLanguage);
    }

    public void notifyCancel(String lastText, Language lastFromLanguage, Language lastToLanguage, int editTextCursorPosition) {
        if (mTextInputCompletionNotifierDelegate != null)
            mTextInputCompletionNotifierDelegate.textInputDidCancel(lastText, lastFromLanguage, lastToLanguage, editTextCursorPosition);
    }
}
