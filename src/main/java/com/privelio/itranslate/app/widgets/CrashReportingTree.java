/*
 * Forwards Timber logs of warning priority and above to CrashReporter, attaching the priority, tag
 * and message as keys before recording an exception.
 */
package com.privelio.itranslate.app.widgets;

import android.util.Log;

import crash.reporting.CrashReporter;
import timber.log.Timber;

/**
 * A tree which logs important information for crash reporting.
 */
public class CrashReportingTree extends Timber.Tree {
    @Override protected void log(int priority, String tag, String message, Throwable t) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
        	return;
        }

        CrashReporter.setInt("priority", priority);
        CrashReporter.setString("tag", tag);
        CrashReporter.setString("message", message);

        // Without a throwable, the message is wrapped in a new Exception so the report still has a
        // stack trace.
        if (t == null) {
            CrashReporter.logException(new Exception(message));
        } else {
            CrashReporter.logException(t);
        }
    }
}
