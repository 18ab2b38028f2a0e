/*
 * Tests RedeemHelper against the StandInServerRule server. A coupon is sent, its refusal is
 * awaited as an AlertDialog, and the unlock state and stored redeem code are checked. A restore is
 * then run, and the test verifies that it reports false and records in the preferences that the
 * restore check has been done.
 */
package com.privelio.itranslate.app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerRule.idleUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.privelio.itranslatevoiceandroid.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class RedeemHelperTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void aCouponIsRefusedAndRestoreFindsNoneSoPremiumStaysLocked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        RedeemHelper.redeemCode(activity, "ABCDEFGHIJKL");
        // ProgressDialog is an AlertDialog subclass, so the wait skips the progress dialog and
        // stops at the result dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        assertEquals(activity.getString(R.string.failed_to_redeem_code_please_contact_our_support_team),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertFalse(PurchaseManager.getInstance(activity).isProUnlocked());
        // A refused code is not stored.
        assertNull(PurchaseManager.getInstance(activity).getRedeemCode());

        final AtomicReference<Boolean> restored = new AtomicReference<>();
        RedeemHelper.restoreRedeemCode(activity, restored::set);
        idleUntil(() -> restored.get() != null);

        // Restore reports false and premium stays locked.
        assertFalse(restored.get());
        assertFalse(PurchaseManager.getInstance(activity).isProUnlocked());
        // The restore check is still recorded as done, even though nothing was found.
        assertTrue(activity.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE)
                .getBoolean("DidAlreadyCheckForRedeemCodeRestore", false));
    }
}
