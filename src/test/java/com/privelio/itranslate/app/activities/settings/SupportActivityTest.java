/*
 * Runs SupportActivity against StandInServerRule, whose server answers the FAQ request, and checks
 * the resulting list. The list is a blank header row, the contact row, then each served section
 * followed by its questions. A question opens WebViewActivity with the answer as HTML, or an
 * ACTION_VIEW intent for a question that only links out. The contact row builds a chooser around
 * an email intent whose subject is a feedback ticket number. The second test points the app at a
 * socket that accepts but never replies, and checks that destroying the activity dismisses the
 * progress dialog.
 */
package com.privelio.itranslate.app.activities.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerRule.idleUntil;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.privelio.itranslatevoiceandroid.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import standin.server.StandInServer;
import standin.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void faqFromTheServerAnswersInTheWebViewOrByLinkAndContactWritesATicket() throws Exception {
        // as About's Support row starts it
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SupportActivity.class)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        // The adapter is set only once the FAQ reply is parsed, so the looper runs until it
        // appears; by then the progress dialog must be dismissed.
        idleUntil(() -> list.getAdapter() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // " " + Contact us, then the served sections: "Translating" + 2 questions, "Premium" + 2 questions
        assertEquals(8, list.getAdapter().getCount());
        ShadowActivity shadow = shadowOf(activity);

        // Row 3 is the first question of the first section: row 0 is the header, 1 the contact
        // row, 2 "Translating".
        shadowOf(list).performItemClick(3);
        Intent answer = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), answer.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, answer).setup().get();
        // WebViewActivity's content root holds the WebView as its first child. The data it loaded
        // holds the question in bold, two breaks, then the answer markup.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        String html = shadowOf(view).getLastLoadData().data;
        assertTrue(html, html.contains("<b>How do I translate what I say?</b><br><br><p>Tap the <strong>microphone</strong>")
                && html.contains("<li>Tap the flag to pick another dialect.</li>"));

        // Row 7 is the last question under "Premium" (row 5 is that section, rows 6 and 7 its
        // questions), and it opens its link with ACTION_VIEW.
        shadowOf(list).performItemClick(7);
        Intent link = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://www.translator.example/terms", link.getAction() + " " + link.getDataString());

        shadowOf(list).performItemClick(1);
        // The started intent is a chooser, and the email intent sits in its EXTRA_INTENT with the
        // support address as the only recipient.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{activity.getString(R.string.support_email_address)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String ticket = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        // date, time stamp id, "00", premium state 0 (locked)
        assertTrue(ticket, ticket.matches(".* Android - Feedback #\\d{14}000"));
    }

    @Test
    public void leavingBeforeTheFaqArrivesClosesItsProgressDialog() throws Exception {
        // a server that takes the request and does not answer
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Setting StandInServer.SETTING to this socket's address sends the FAQ request to a
            // peer that never replies.
            System.setProperty(StandInServer.SETTING, "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort());
            // The activity runs to destroy while its request is still waiting, and the latest
            // dialog must then be dismissed.
            Robolectric.buildActivity(SupportActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SupportActivity.class)).setup().pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
