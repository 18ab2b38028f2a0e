package com.privelio.itranslate.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.privelio.itranslate.app.widgets.CrashReportingTree;
import com.privelio.itranslate.app.widgets.SupportedLanguagesReceiver;

import timber.log.Timber;

public class MainApplication extends Application {

    /**
     * Runs once per process start, before any activity is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Timber.plant(new CrashReportingTree());

        // The system recognizer answers with the languages it supports, which pick the engine of a voice input.
        Intent languageDetails = RecognizerIntent.getVoiceDetailsIntent(this);
        if (languageDetails != null) {
            sendOrderedBroadcast(languageDetails, null, SupportedLanguagesReceiver.getInstance(), null,
                    Activity.RESULT_OK, null, null);
        }
    }
}
