/*
 * Builds a MeaningsAdapter over one MeaningEntry with the word "house" and attributes "n.", and
 * checks that the row view shows "n." in its attributes TextView. A FrameLayout is passed as the
 * parent so the row has a container to inflate into.
 */
package com.privelio.itranslate.app.adapters;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.privelio.itranslate.app.model.Meaning;
import com.privelio.itranslatevoiceandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MeaningsAdapterTest {

    @Test
    public void anEntryRowShowsItsAttributes() {
        ArrayList<Object> rows = new ArrayList<>();
        rows.add(new Meaning.MeaningEntry("house", "n."));
        MeaningsAdapter adapter = new MeaningsAdapter(RuntimeEnvironment.getApplication(), 0, rows);

        TextView attributes = (TextView) adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()))
                .findViewById(R.id.meaning_entry_list_item_attributes_text_view);
        assertEquals("n.", attributes.getText().toString());
    }
}
