/*
 * Tests the premium section of SettingsActivity. Setup clears the PurchaseManager and
 * TransactionsHelper singletons and sets a limit of five uses, so the screen starts locked with a
 * known count. The purchase test answers the store's for-result intent through the activity's
 * shadow and toggles IabHelper.setPurchaseCompletesForTest to choose between an unpaid and a paid
 * result. The coupon test walks the GET_ACCOUNTS permission request, the redeem dialog and the
 * refusal returned by the StandInServerRule server.
 */
package com.privelio.itranslate.app.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerRule.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.inappbilling.util.IabHelper;
import com.privelio.itranslate.app.activities.settings.SettingsActivity;
import com.privelio.itranslate.app.purchase.PurchaseManager;
import com.privelio.itranslate.app.utils.TransactionsHelper;
import com.privelio.itranslatevoiceandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class PremiumFragmentTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private SettingsActivity activity;

    @Before
    public void openSettingsWithFiveUsesLeft() {
        PurchaseManager.destroy();
        // Killing the TransactionsHelper instance first means setLimit(5) acts on a new instance
        // and not on one left by another test.
        TransactionsHelper.killInstance();
        TransactionsHelper.getInstance(RuntimeEnvironment.getApplication()).setLimit(5);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs work posted to the main looper during setup, so the views show the price and the
        // count before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unpaid() {
        // The purchase switch is static, so it is reset after each test; otherwise a later test
        // would start paid.
        IabHelper.setPurchaseCompletesForTest(false);
        PurchaseManager.destroy();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPriceAndUsesLeftAndOnlyAPaidPurchaseUnlocks() {
        // The button text begins with a space before "Upgrade".
        assertEquals(" Upgrade " + IabHelper.STAND_IN_PRICE, text(R.id.buy_button));
        assertEquals("5", text(R.id.transactions_left));
        assertEquals(activity.getString(R.string.upgrade_now), text(R.id.title_text_view));

        // unpaid: the store's answer comes back to SettingsActivity and leaves it locked
        buyAndAnswer(Activity.RESULT_OK);
        // RESULT_OK alone does not unlock while purchases are set not to complete; the button
        // stays enabled for another try.
        assertEquals(" Upgrade " + IabHelper.STAND_IN_PRICE, text(R.id.buy_button));
        assertTrue(activity.findViewById(R.id.buy_button).isEnabled());

        // With purchases completing, the same answer unlocks: the button reads "bought" and is
        // disabled, and the title thanks the user.
        IabHelper.setPurchaseCompletesForTest(true);
        buyAndAnswer(Activity.RESULT_OK);
        assertEquals(activity.getString(R.string.bought), text(R.id.buy_button));
        assertFalse(activity.findViewById(R.id.buy_button).isEnabled());
        assertEquals(activity.getString(R.string.thanks), text(R.id.title_text_view));
    }

    /**
     * Clicks Buy, takes the intent the activity started for a result, and feeds the given result
     * code back with an empty Intent.
     */
    private void buyAndAnswer(int resultCode) {
        activity.findViewById(R.id.buy_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult flow = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(flow.intent, resultCode, new Intent());
    }

    @Test
    public void couponAsksForAccountsTheGrantOpensTheRedeemDialogAndTheRefusedCodeLeavesItLocked() throws Exception {
        // Coupon first requests GET_ACCOUNTS with request code 2, and no dialog appears before the
        // answer.
        activity.findViewById(R.id.coupon_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // A denial opens nothing; only a grant for request code 2 opens the redeem dialog.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.redeem_itranslate_voice_coupon_code), shadowOf(dialog).getTitle().toString());

        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("ABCDEFGHIJKL");
        // Submits a twelve-character code.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // ProgressDialog is a subclass of AlertDialog, so the wait excludes it as well as the
        // input dialog, stopping only at the result dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(activity.getString(R.string.failed_to_redeem_code_please_contact_our_support_team),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // After the refusal the screen stays locked: the price is still shown, the coupon button
        // stays visible and no code text appears.
        assertEquals(" Upgrade " + IabHelper.STAND_IN_PRICE, text(R.id.buy_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coupon_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.coupon_code_text_view).getVisibility());
    }
}
