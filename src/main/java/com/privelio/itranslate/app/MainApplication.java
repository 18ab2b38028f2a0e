package com.privelio.itranslate.app;

import android.app.Application;

import com.privelio.itranslate.app.widgets.LoggingTree;

public class MainApplication extends Application {

    /**
     * Runs once per process start, before any activity is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        c.a.a_2.a(new LoggingTree());
    }
}
