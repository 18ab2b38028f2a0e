/*
 * Boots the app under Robolectric and prints the launcher screen to standard output. It prints the
 * application class and the number of Timber trees, then the activity found by a launcher-intent
 * query, then a depth-first walk of that activity's decor view. The print method recurses through
 * view groups, indenting two spaces per level.
 */
package com.privelio.itranslate.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import timber.log.Timber;

/**
 * Starts the program on its host (README: "Start"): the host creates MainApplication, then the
 * launcher activity of the manifest, and this prints what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("application: " + application.getClass().getName()
                + ", logging trees planted: " + Timber.treeCount());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        // Limiting the intent to this package keeps other apps' launchers out. Only the first
        // match is used.
        List<ResolveInfo> found = application.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            System.out.println("no launcher activity in the manifest");
            // Returning instead of failing keeps the run passing when the manifest declares no
            // launcher.
            return;
        }
        Class<? extends Activity> type =
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // Drains the main looper, so work the activity posted during setup has run before the
        // title and views are read.
        ShadowLooper.idleMainLooper();
        System.out.println("launcher: " + type.getName() + ", title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped along with all its children, so hidden branches
        // never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        // Only ids above 0x7f000000, the range Android gives an app's own resources, are looked up
        // by name. Unset ids, framework ids and small generated ids print without a name.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        // Empty texts are left off, so only a TextView that shows something gets a quoted text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children print in index order, each two spaces deeper than its parent.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
