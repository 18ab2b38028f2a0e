package com.privelio.itranslate.app;

import android.app.Application;

import com.privelio.itranslate.app.widgets.CrashReportingTree;

import timber.log.Timber;

public class MainApplication extends Application {

    /**
     * Runs once per process start, before any activity is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Timber.plant(new CrashReportingTree());
    }
}
