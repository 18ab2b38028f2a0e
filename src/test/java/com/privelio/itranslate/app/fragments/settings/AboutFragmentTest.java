/*
 * Drives the About list of SettingsActivity through Robolectric shadows. Navigation rows are
 * checked by the intents they start, and the newsletter row by its dialogs, toasts and changing
 * title. Every test opens a fresh SettingsActivity after PurchaseManager.destroy(), so purchase
 * state from an earlier test cannot change the screen. The StandInServerRule server answers the
 * newsletter requests that idleUntil waits for.
 */
package com.privelio.itranslate.app.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import static standin.server.StandInServerRule.idleUntil;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privelio.itranslate.app.activities.settings.SettingsActivity;
import com.privelio.itranslate.app.activities.settings.SupportActivity;
import com.privelio.itranslate.app.activities.settings.TermsAndPrivacyActivity;
import com.privelio.itranslate.app.adapters.SectionedListAdapter;
import com.privelio.itranslate.app.purchase.PurchaseManager;
import com.privelio.itranslatevoiceandroid.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private SettingsActivity activity;
    private ListView list;

    @Before
    public void openSettings() {
        // Drops the PurchaseManager singleton before the activity is built.
        PurchaseManager.destroy();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The list comes from the AboutFragment placed in settings_about_container.
        list = ((AboutFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_about_container)).getListView();
    }

    @Test
    public void eachRowOpensItsScreenOrLink() {
        ShadowActivity shadow = shadowOf(activity);
        // Row 0 shows the version text.
        assertEquals("v1.0.4", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // The expected result for each row from position 1 on, stored at index position - 1: a
        // class name for an explicit intent, otherwise an action followed by the data URI or the
        // shared text.
        String[] expected = {
                SupportActivity.class.getName(),
                Intent.ACTION_VIEW + " market://details?id=com.privelio.itranslatevoiceandroid",
                Intent.ACTION_SEND + " " + activity.getString(R.string.check_out_itranslate_the_ultimate_universal_translation_tool_httpitranslateappcom),
                Intent.ACTION_VIEW + " " + activity.getString(R.string.link_itranslate_twitter),
                Intent.ACTION_VIEW + " " + activity.getString(R.string.link_itranslate_facebook),
                null, // newsletter: a dialog (NewsletterTest)
                TermsAndPrivacyActivity.class.getName(),
                Intent.ACTION_VIEW + " " + activity.getString(R.string.http_www_itranslate_com),
        };
        // Positions 1 to 8 map to expected[0..7]. The null entry, the newsletter row at position
        // 6, is skipped because it opens a dialog instead of starting an activity.
        for (int position = 1; position <= expected.length; position++) {
            if (expected[position - 1] == null) continue;
            shadowOf(list).performItemClick(position);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            Intent intent = shadow.getNextStartedActivity();
            String seen;
            if (intent.getComponent() != null) {
                seen = intent.getComponent().getClassName();
            } else if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                seen = shared.getAction() + " " + shared.getStringExtra(Intent.EXTRA_TEXT);
            } else {
                seen = intent.getAction() + " " + intent.getDataString();
            }
            assertEquals("row " + position, expected[position - 1], seen);
        }

        // Robolectric does not launch started activities, so the terms screen is built separately
        // to check its text.
        TermsAndPrivacyActivity terms = Robolectric.buildActivity(TermsAndPrivacyActivity.class,
                new Intent(activity, TermsAndPrivacyActivity.class)).setup().get();
        // The first child of the content view is the scrolling container, and its first child is
        // the text view.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.terms_and_privacy_text), ((TextView) scroll.getChildAt(0)).getText().toString());
    }

    @Test
    public void newsletterSubscribesAGoodAddressRefusesAnEmptyOneAndAsksBeforeUnsubscribing() throws Exception {
        // Position 6 is the newsletter row. Its title switches between the subscribe and
        // unsubscribe strings as the subscription state changes.
        final SectionedListAdapter.RowItem row = (SectionedListAdapter.RowItem) list.getItemAtPosition(6);
        final String subscribeTitle = activity.getString(R.string.subscribe_to_newsletter);
        assertEquals(subscribeTitle, row.getTitle());

        // An empty address must produce a could_not_subscribe toast joined to the reason by ": ",
        // and the title stays unchanged.
        subscribeWith("");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.could_not_subscribe) + ": " + activity.getString(R.string.please_provide_a_valid_email_address),
                ShadowToast.getTextOfLatestToast());
        assertEquals(subscribeTitle, row.getTitle());

        subscribeWith("ann@example.org");
        // A valid address changes the title once the server has answered.
        idleUntil(() -> !subscribeTitle.equals(row.getTitle()));
        assertEquals(activity.getString(R.string.unsubscribe_from_newsletter), row.getTitle());
        assertEquals(String.format(activity.getString(R.string.you_are_now_subscribed_to_the_itranslate_newsletter_with_the_email_address_xyz), "ann@example.org"),
                ShadowToast.getTextOfLatestToast());

        // Clicking the row while subscribed asks for confirmation, naming the address.
        shadowOf(list).performItemClick(6);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(String.format(activity.getString(R.string.do_you_really_want_to_unsubscribe_from_the_itranslate_newsletter_with_the_email_address_xyz), "ann@example.org"),
                shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming unsubscribes; the wait ends when the title is back to subscribe.
        idleUntil(() -> subscribeTitle.equals(row.getTitle()));
    }

    /**
     * Opens the newsletter dialog, types into its EditText (the first child of the dialog's view),
     * and presses the positive button.
     */
    private void subscribeWith(String email) {
        shadowOf(list).performItemClick(6);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
