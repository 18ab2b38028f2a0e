/*
 * Checks under Robolectric how SMTintedImageButton handles its image. It starts with no drawable
 * and wraps a set image in a LayerDrawable. Setting that wrapped drawable back in doesn't add a
 * second layer. The layer's alpha drops only while the button is disabled.
 */
package com.privelio.itranslate.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SMTintedImageButtonTest {

    @Test
    public void buttonWithoutImageTakesOneOnceWrappedAndFadesOnlyWhileDisabled() {
        SMTintedImageButton button = new SMTintedImageButton(RuntimeEnvironment.getApplication());
        assertNull(button.getDrawable());

        button.setImageDrawable(new ColorDrawable(0xFF000000));
        // Passing the already wrapped drawable back in must not wrap it again; layer 0 of the
        // result is checked not to be a LayerDrawable.
        button.setImageDrawable(button.getDrawable());
        LayerDrawable tinted = (LayerDrawable) button.getDrawable();
        assertFalse(tinted.getDrawable(0) instanceof LayerDrawable);

        // tinted is kept from before, so the button must change the alpha of that same drawable
        // rather than replace it on setEnabled.
        button.setEnabled(false);
        assertTrue(tinted.getAlpha() < 255);
        button.setEnabled(true);
        // Any alpha under 255 counts as faded, but re-enabling must restore exactly 255.
        assertEquals(255, tinted.getAlpha());
    }
}
