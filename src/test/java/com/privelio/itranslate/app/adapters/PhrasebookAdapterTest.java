/*
 * Exercises PhrasebookAdapter over the PhrasebookProvider database. Stored phrases are listed
 * followed by an add placeholder, deletes and moves change the stored rows, and onCountChanged
 * reports the number of real phrases. The provider singleton is cleared by reflection after the
 * test so the next test opens a fresh instance.
 */
package com.privelio.itranslate.app.adapters;

import static org.junit.Assert.assertEquals;

import com.privelio.itranslate.app.model.PhrasebookEntry;
import com.privelio.itranslate.app.providers.PhrasebookProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PhrasebookAdapterTest {

    /**
     * Holds the last count passed to onCountChanged; -1 means it was never called.
     */
    private int counted = -1;

    @After
    public void forgetProvider() throws Exception {
        Field instance = PhrasebookProvider.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Renders every row into one string, phrases as "phrase(key) " with a trailing space and the
     * placeholder as "[add]". Order and placeholder position can then be compared in one
     * assertion.
     */
    private static String rows(PhrasebookAdapter adapter) {
        String rows = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            PhrasebookEntry entry = adapter.getEntry(i);
            rows += entry.isEmptyEntry() ? "[add]" : entry.getPhrase() + "(" + entry.getDialectKey() + ") ";
        }
        return rows;
    }

    @Test
    public void showsTheStoredPhrasesThenThePlaceholderAndKeepsDeletesAndMovesInTheDatabase() {
        PhrasebookAdapter adapter = new PhrasebookAdapter(RuntimeEnvironment.getApplication(),
                new PhrasebookAdapter.PhrasebookListener() {
                    public void onFlagClicked(PhrasebookEntry entry) {
                    }

                    public void onCountChanged(int count) {
                        counted = count;
                    }
                });
        assertEquals("[add]", rows(adapter));
        for (String phrase : new String[]{"hallo", "danke", "bitte"}) {
            // Each phrase is added with id -1 and dialect "de"; after three adds the count is 3,
            // with the placeholder not counted.
            adapter.addEntry(new PhrasebookEntry(-1, phrase, "de", new Date(), new Date(), 0));
        }
        assertEquals("hallo(de) danke(de) bitte(de) [add]", rows(adapter));
        assertEquals(3, counted);

        // Deleting the middle entry removes "danke" and leaves the other two in order.
        adapter.deleteEntry(adapter.getEntry(1));
        assertEquals("hallo(de) bitte(de) [add]", rows(adapter));

        // in edit mode the placeholder is gone and a row can be dragged to the top
        adapter.setEditMode(true);
        // Moving index 1 to 0 puts "bitte" above "hallo". The count stays 2 because nothing was
        // added or removed.
        adapter.moveEntry(1, 0);
        assertEquals("bitte(de) hallo(de) ", rows(adapter));
        assertEquals(2, counted);
    }
}
