/*
 * Tests PurchaseManager's unlock rules. The buy helper starts the purchase, answers the store
 * screen with RESULT_OK, and requires handleActivityResult to claim that request code. The static
 * purchase switch decides whether the answer counts as paid, and reset() restores it and destroys
 * the singleton after each test. A purchase must be found again after a restart with cleared
 * preferences, and a stored redeem code unlocks only when it has twelve characters.
 */
package com.privelio.itranslate.app.purchase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.inappbilling.util.IabHelper;
import com.privelio.itranslate.app.providers.LanguageProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    /**
     * JUnit creates a new test instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void reset() {
        PurchaseManager.destroy();
        IabHelper.setPurchaseCompletesForTest(false);
    }

    /** Buys through the store's screen as PurchaseManager starts it; the screen answers RESULT_OK. */
    private PurchaseManager buy() {
        PurchaseManager manager = PurchaseManager.getInstance(activity);
        // Lets the manager finish work it posted to the main looper before the purchase starts.
        shadowOf(Looper.getMainLooper()).idle();
        manager.purchasePro(activity);
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(manager.handleActivityResult(store.requestCode, Activity.RESULT_OK, new Intent()));
        return manager;
    }

    @Test
    public void unpaidStaysUnpaidAndProDialectsStayLocked() {
        PurchaseManager manager = buy();

        assertFalse(manager.isProUnlocked());
        // en-AU stays a pro dialect and de is not one, whatever the purchase result.
        assertTrue(LanguageProvider.getDialectWithKey(activity, "en-AU").isProDialect(activity));
        assertFalse(LanguageProvider.getDialectWithKey(activity, "de").isProDialect(activity));
    }

    @Test
    public void aPurchaseMadeByTheTestUnlocksAndIsFoundAgainAtTheNextStart() {
        IabHelper.setPurchaseCompletesForTest(true);

        assertTrue(buy().isProUnlocked());

        // Destroys the singleton and clears the preferences, so only the purchase lookup at the
        // next start can unlock.
        PurchaseManager.destroy();
        activity.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE).edit().clear().commit();
        PurchaseManager manager = PurchaseManager.getInstance(activity);
        // Runs that lookup, which is posted to the main looper, before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isProUnlocked());
    }

    @Test
    public void aStoredRedeemCodeUnlocksOnlyWithTwelveCharacters() {
        // Eleven characters does not unlock.
        activity.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE).edit()
                .putString(BillingConstants.PREF_REDEEM_CODE_KEY, "ABCDEFGHIJK").commit();
        assertFalse(PurchaseManager.getInstance(activity).isProUnlocked());

        // Destroys the singleton so the twelve-character check is made by a new manager.
        PurchaseManager.destroy();
        activity.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE).edit()
                .putString(BillingConstants.PREF_REDEEM_CODE_KEY, "ABCDEFGHIJKL").commit();
        assertTrue(PurchaseManager.getInstance(activity).isProUnlocked());
    }
}
