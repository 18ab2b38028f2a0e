/*
 * Drives LanguagePickerActivity under Robolectric through its search field and list. One test
 * checks that a search filters the list, that the tapped language goes back as the result, and
 * that it is saved as the input language. The other checks that a search result's options can open
 * after another row's options were open. Row positions count the adapter's decoration rows as
 * well, so a single search hit sits at index 2.
 */
package com.privelio.itranslate.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.privelio.itranslate.app.adapters.LanguageListAdapter;
import com.privelio.itranslate.app.providers.LanguageProvider;
import com.privelio.itranslatevoiceandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguagePickerActivityTest {

    @Test
    public void searchWordFiltersTheListAndTheTappedLanguageGoesBack() {
        // The extras TextInputActivity's flag button sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanguagePickerActivity.class)
                .putExtra(LanguagePickerActivity.EXTRA_SHOW_AUTO_LANGUAGE, true)
                .putExtra(LanguagePickerActivity.EXTRA_LANGUAGE_KEY, "en");
        LanguagePickerActivity activity = Robolectric.buildActivity(LanguagePickerActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.language_list_view);
        LanguageListAdapter adapter = (LanguageListAdapter) list.getAdapter();
        // With the auto-detection extra set, the test expects the auto entry at index 3.
        assertEquals("auto", adapter.getLanguageAt(3).key);

        ((EditText) activity.findViewById(R.id.language_search_field)).setText("Ger");
        // card top, "Search results", German, card bottom
        assertEquals(4, adapter.getCount());
        // Position and id 2 are the single match, German. The view argument is null, so the click
        // works from the position alone.
        list.performItemClick(null, 2, 2);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("de", shadowOf(activity).getResultIntent().getStringExtra(LanguagePickerActivity.EXTRA_LANGUAGE));
        // The choice is also stored: asked for the input language with "en" as the default, the
        // provider now returns "de".
        assertEquals("de", LanguageProvider.inputLanguage(activity, "en").key);
    }

    @Test
    public void aRowOfTheSearchResultsOpensItsOptionsAfterAnotherRowWasOpen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanguagePickerActivity.class)
                .putExtra(LanguagePickerActivity.EXTRA_LANGUAGE_KEY, "en");
        LanguagePickerActivity activity = Robolectric.buildActivity(LanguagePickerActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.language_list_view);
        LanguageListAdapter adapter = (LanguageListAdapter) list.getAdapter();
        // the last language's options open below it
        adapter.getView(adapter.getCount() - 2, null, list).findViewById(R.id.language_list_item_options_button).performClick();

        ((EditText) activity.findViewById(R.id.language_search_field)).setText("Ger");
        // "Ger" leaves the same four rows as in the first test, with German at index 2.
        assertEquals(4, adapter.getCount());
        adapter.getView(2, null, list).findViewById(R.id.language_list_item_options_button).performClick();
        // More than four rows means an options row was added below German, even though another
        // row's options were already open.
        assertTrue(adapter.getCount() > 4);
    }
}
