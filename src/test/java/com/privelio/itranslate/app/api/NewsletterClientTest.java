/*
 * Tests NewsletterClient in two ways. The first runs a subscribe followed by an unsubscribe
 * against the StandInServerRule server, checking the listener's reports, the stored preferences
 * and the log. The second calls StringBodyConverter directly with a body whose stream cannot be
 * read.
 */
package com.privelio.itranslate.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static standin.server.StandInServerRule.idleUntil;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit.converter.ConversionException;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import standin.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class NewsletterClientTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void subscribeThenUnsubscribeUpdatesThePreferencesOfTheSameUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = app.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);
        final List<String> results = new ArrayList<>();
        // Each report becomes one string in a list, so the list both counts callbacks for the
        // waits and records their order and values.
        NewsletterClient.NewsletterListener listener = (successful, email, subscribed) ->
                results.add(successful + " " + email + " " + subscribed);

        NewsletterClient.getInstance(app).subscribeNewsletter("ann@example.org", true, listener);
        idleUntil(() -> results.size() == 1);
        assertTrue(preferences.getBoolean("settings_newsletter_subscribed", false));
        // The server-assigned user id from the first subscribe must be positive.
        long userId = preferences.getLong("settings_newsletter_userid", 0);
        assertTrue(userId > 0);

        // The same address with false unsubscribes.
        NewsletterClient.getInstance(app).subscribeNewsletter("ann@example.org", false, listener);
        idleUntil(() -> results.size() == 2);

        assertEquals("[true ann@example.org true, true ann@example.org false]", results.toString());
        assertFalse(preferences.getBoolean("settings_newsletter_subscribed", true));
        // The unsubscribe keeps the stored id, which shows both calls concerned the same user.
        assertEquals(userId, preferences.getLong("settings_newsletter_userid", 0));
        assertEquals("ann@example.org", preferences.getString("settings_newsletter_email", null));
        // No log message may contain the e-mail address; each failing message is shown as the
        // assertion text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("ann@example.org"));
        }
    }

    @Test
    public void aBodyThatCannotBeReadIsAFailureNotAnEmptyAnswer() {
        // An empty JSON body whose in() throws IOException, as a dropped connection would.
        TypedInput unreadable = new TypedByteArray("application/json", new byte[0]) {
            @Override
            public InputStream in() throws IOException {
                throw new IOException("connection reset");
            }
        };
        // fromBody must turn the read failure into a ConversionException. Returning normally, for
        // example with an empty string, reaches fail().
        try {
            new NewsletterClient.StringBodyConverter().fromBody(unreadable, String.class);
            fail("no conversion error");
        } catch (ConversionException expected) {
        }
    }
}
