/*
 * Tests VoiceTextInputActivity, opened through TextInputActivityTest.start with a text and a
 * sender, against the daily allowance kept by AsrLimiter and TransactionsHelper. StandInServerRule
 * provides the HTTP server the app fetches that allowance from, and the limiter is reset around
 * each test. With allowance left, the upgrade text, premium button and coupon button stay hidden
 * and the edited text is returned. With none left, all three show and lead to the purchase
 * interstitial and the coupon redeem dialog.
 */
package com.privelio.itranslate.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.privelio.itranslate.app.utils.TransactionsHelper;
import com.privelio.itranslate.app.widgets.AsrLimiter;
import com.privelio.itranslatevoiceandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class VoiceTextInputActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    /**
     * One method serves as both the before and the after hook, so each test starts and ends with a
     * cleared limiter.
     */
    @Before
    @After
    public void resetLimiter() {
        AsrLimiter.reset();
    }

    /**
     * The three upgrade views must share one visibility; the helper asserts that and returns it,
     * so a test checks all three with one comparison.
     */
    private static int upgradeVisibility(Activity activity) {
        int text = activity.findViewById(R.id.upgrade_text_view).getVisibility();
        assertEquals(text, activity.findViewById(R.id.premium_button).getVisibility());
        assertEquals(text, activity.findViewById(R.id.coupon_button).getVisibility());
        return text;
    }

    @Test
    public void withTheServersAllowanceTheTextIsEditedAndSent() throws Exception {
        // the first start of the day fetches the allowance from /v2/settings
        TextInputActivityTest.start(VoiceTextInputActivity.class, "Hallo", 1);
        // idleUntil keeps running the looper until the settings reply has set the transactions;
        // the limiter then reports 10 remaining.
        final TransactionsHelper transactions = TransactionsHelper.getInstance(RuntimeEnvironment.getApplication());
        StandInServerRule.idleUntil(() -> transactions.hasTransactionsLeft());
        assertEquals(10, AsrLimiter.getInstance(RuntimeEnvironment.getApplication()).getRemaining());

        // This second start, made once the allowance is known, is the one whose views are checked.
        VoiceTextInputActivity activity = TextInputActivityTest.start(VoiceTextInputActivity.class, "Hallo", 1);
        assertEquals(View.GONE, upgradeVisibility(activity));

        ((EditText) activity.findViewById(R.id.input_text_field)).append(" Welt");
        // The click plus a one-second idle must finish the activity with RESULT_OK and the edited
        // text under TextInputActivity.textExtraKey.
        activity.findViewById(R.id.translate_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Hallo Welt", shadowOf(activity).getResultIntent().getStringExtra(TextInputActivity.textExtraKey));
    }

    @Test
    public void withNoneLeftUpgradeAndCouponAreOffered() throws Exception {
        // today's allowance used up
        TransactionsHelper.getInstance(RuntimeEnvironment.getApplication()).setLimit(1);
        // A limit of 1 and one decrement leave nothing remaining before the activity starts.
        AsrLimiter.getInstance(RuntimeEnvironment.getApplication()).decrement();

        VoiceTextInputActivity activity = TextInputActivityTest.start(VoiceTextInputActivity.class, "Hallo", 2);
        assertEquals(View.VISIBLE, upgradeVisibility(activity));
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.premium_button).performClick();
        // The premium button starts BuyProInterstitialActivity for a result.
        ShadowActivity.IntentForResult interstitial = shadow.getNextStartedActivityForResult();
        assertEquals(BuyProInterstitialActivity.class.getName(), interstitial.intent.getComponent().getClassName());

        // the coupon asks for the accounts permission first, then opens the redeem dialog
        activity.findViewById(R.id.coupon_button).performClick();
        // The permission request uses request code 2. The test answers it by calling
        // onRequestPermissionsResult directly with the same code and a grant, and that answer is
        // what opens the dialog.
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The latest AlertDialog must be showing with the redeem-coupon string as its title.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.redeem_itranslate_voice_coupon_code),
                shadowOf(dialog).getTitle().toString());
    }
}
