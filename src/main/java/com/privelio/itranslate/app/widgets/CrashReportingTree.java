package com.privelio.itranslate.app.widgets;

import android.util.Log;

/**
 * A tree which logs important information for crash reporting.
 */
public class CrashReportingTree extends c.a.a_2.a_3 {
    /**
     * Verbose, debug and info entries are dropped; only warnings and higher priorities go on.
     */
    @Override protected void a(int priority, String tag, String message, Throwable t) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
        	return;
        }

        com.a.a.a_2.a("priority", priority);
        com.a.a.a_2.a("tag", tag);
        com.a.a.a_2.a("message", message);

        // Without a throwable the message is wrapped in a new Exception, so a Throwable is always
        // passed.
        if (t == null) {
            com.a.a.a_2.a(new Exception(message));
        } else {
            com.a.a.a_2.a(t);
        }
    }
}
