package com.privelio.itranslate.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import crash.reporting.CrashReporter;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startPlantsTheTreeThatPassesWarningsOnlyToCrashReporting() {
        // Robolectric creates the application anew for every test while Timber's trees are
        // process-wide, so earlier tests' starts left theirs: start again from none.
        Timber.uprootAll();
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // Timber's forest is static: each earlier test's application planted its tree in it too
        Timber.uprootAll();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(1, Timber.treeCount());

        ShadowLog.clear();
        Timber.d("a debug line");
        Timber.w("a warning");

        StringBuilder errors = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CrashReporter.TAG)) {
            if (item.type == Log.ERROR) {
                errors.append(item.msg).append('\n');
            }
        }
        assertEquals("a warning\n", errors.toString());
    }
}
