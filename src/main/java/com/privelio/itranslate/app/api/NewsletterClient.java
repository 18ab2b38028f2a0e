/*
 * Sends a newsletter subscribe or unsubscribe request as a JSON POST and records the outcome in
 * shared preferences and analytics events. A lazily created singleton builds its Retrofit adapter
 * once, in the constructor, so every request carries user-agent and device-id headers and every
 * response is read back as a raw string by the nested converter. subscribeNewsletter posts
 * asynchronously. On success the response JSON and its newsletter, user_id and email fields are
 * stored; on failure the requested email and the opposite of the requested state are stored.
 * Either way an optional listener hears the result, and a null listener marks the onboarding path
 * for analytics.
 */
package com.privelio.itranslate.app.api;

import android.content.Context;
import android.content.SharedPreferences;

import crash.reporting.CrashReporter;
import com.reporting.core.events.AnalyticsEvent;
import com.reporting.core.events.EventTracker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privelio.itranslate.app.widgets.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class NewsletterClient {

    private static final String TAG = NewsletterClient.class.getSimpleName();
    /**
     * Created on the first getInstance call and then reused, so the Context passed first is the
     * one kept and later contexts are ignored.
     */
    private static NewsletterClient instance = null;
    private Context context;
    private RestAdapter restAdapter;
    private UsersService service;

    public static NewsletterClient getInstance(Context context) {
        if (instance == null) {
            instance = new NewsletterClient(context);
        }
        return instance;
    }

    private NewsletterClient(Context context) {
        this.context = context;
        initAdapter();
    }

    private void initAdapter() {
        // The interceptor runs for each request, so both header values are read from the context
        // at send time rather than once at build time.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {
                request.addHeader("User-Agent", AppUtils.getUserAgent(context));
                request.addHeader("GUDID", AppUtils.getOrCreateUniqueId(context));
            }
        };

        // Any exception while building is only reported, leaving service null; subscribeNewsletter
        // then fails inside its own try block and reports that too.
        try {
            restAdapter = new RestAdapter.Builder()
                                         .setRequestInterceptor(requestInterceptor)
                                         .setEndpoint(System.getProperty("translator.server", "https://api.service.example") + "/v3")
                                         .setConverter(new StringBodyConverter())
                                         .setLogLevel(RestAdapter.LogLevel.NONE)
                                         .build();

            service = restAdapter.create(UsersService.class);

        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public void subscribeNewsletter(final String email, final boolean subscribe, final NewsletterListener listener) {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("email", email);
            requestJson.put("newsletter", subscribe);

            TypedByteArray body = new TypedByteArray("application/json", requestJson.toString().getBytes("UTF-8"));

            service.postNewsletter(body, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    handleSuccess(s, response);
                }

                // The raw JSON is saved before parsing, so it stays stored even if parsing or a
                // missing field throws below.
                public void handleSuccess(String s, Response response) {
                    SharedPreferences preferences = context.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);

                    // store response json
                    preferences.edit().putString("settings_newsletter_json", s).apply();

                    // extract important information
                    JsonParser parser = new JsonParser();
                    JsonObject user = parser.parse(s).getAsJsonObject();
                    // Holds the server's reported subscription state after the call, not whether
                    // the call succeeded.
                    boolean success = user.get("newsletter").getAsBoolean();
                    long userId = user.get("user_id").getAsLong();
                    String email = user.get("email").getAsString();

                    // store important information
                    preferences.edit().putBoolean("settings_newsletter_subscribed", success).apply();
                    preferences.edit().putLong("settings_newsletter_userid", userId).apply();
                    preferences.edit().putString("settings_newsletter_email", email).apply();

                    // The listener gets true plus the server's email and state, which can differ
                    // from what was requested.
                    if (listener != null) { // true when done in settings
                        listener.onResult(true, email, success);
                        if (success)
                            EventTracker.getInstance().logEvent(new AnalyticsEvent("Newsletter Subscribe Successful (Settings)"));
                        else
                            EventTracker.getInstance().logEvent(new AnalyticsEvent("Newsletter Unsubscribe Successful (Settings)"));
                    } else {
                        // The onboarding path logs the subscribe event whatever state the server
                        // returned.
                        EventTracker.getInstance().logEvent(new AnalyticsEvent("Newsletter Subscribe Successful (Onboarding)"));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    SharedPreferences preferences = context.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);

                    // store important information
                    preferences.edit().putString("settings_newsletter_email", email).apply();
                    // Records the state the user had before asking, so a failed subscribe is
                    // stored as not subscribed and a failed unsubscribe as subscribed.
                    preferences.edit().putBoolean("settings_newsletter_subscribed", !subscribe).apply();

                    CrashReporter.log("Error when trying to subscribe to newsletter: " + error.getMessage());
                    CrashReporter.logException(error);

                    if (listener != null) { // true when done in settings
                        // Passes the requested state back, not the stored opposite one.
                        listener.onResult(false, email, subscribe);
                        if (subscribe)
                            EventTracker.getInstance().logEvent(new AnalyticsEvent("Newsletter Subscribe Failed (Settings)"));
                        else
                            EventTracker.getInstance().logEvent(new AnalyticsEvent("Newsletter Unsubscribe Failed (Settings)"));
                    } else {
                        EventTracker.getInstance().logEvent(new AnalyticsEvent("Newsletter Subscribe Failed (Onboarding)"));
                    }
                }
            });

        } catch (Exception e) {
            // Catches JSON and encoding errors and a service that was never built; the listener is
            // then not called.
            CrashReporter.logException(e);
        }
    }

    /**
     * Posts to /users under the configured endpoint; the void return with a Callback makes
     * Retrofit run the call asynchronously.
     */
    private interface UsersService {
        @POST("/users")
        void postNewsletter(@Body TypedInput typedString, Callback<String> callback);
    }

    public interface NewsletterListener {
        void onResult(boolean successful, String email, boolean subscribed);
    }

    /**
     * Turns every response body into a String whatever type was requested, which is why the
     * callback is typed Callback<String>.
     */
    static class StringBodyConverter implements Converter {

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            String result = null;
            try {
                result = readStream(body.in());
            } catch (IOException e) {
                throw new ConversionException(e);
            }

            return result;
        }

        @Override
        public TypedOutput toBody(Object o) {
            return null;
        }

        /**
         * Each line is appended with the platform line separator, so "{...}" comes back as "{...}"
         * plus a trailing separator; bytes are decoded with the default charset.
         */
        public static String readStream(InputStream stream) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder builder = new StringBuilder();
            String line;
            String lineSeparator = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append(lineSeparator);
            }

            return builder.toString();
        }
    }
}
