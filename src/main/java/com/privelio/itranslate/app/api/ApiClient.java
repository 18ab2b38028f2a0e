/*
 * Wraps a Retrofit REST service for translation, speech, coupons, usage limits, FAQ and
 * contributions. Each public method builds a request body and turns the asynchronous Retrofit
 * callback into a call on one of the small callback interfaces declared below. A single shared
 * instance is created from the first context passed and builds its RestAdapter in initRestAdapter,
 * whose interceptor adds device, premium, secure-flag and promo-code headers to every request.
 * Replies arrive as raw strings through PlainTextConverter and are parsed with org.json. translate
 * also records its latest request so that only that request's reply reaches a callback.
 */
package com.privelio.itranslate.app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.privelio.itranslate.app.purchase.PurchaseManager;
import com.privelio.itranslate.app.widgets.AppConstants;
import com.privelio.itranslate.app.widgets.AppUtils;
import com.privelio.itranslate.app.widgets.JsonUtils;
import com.privelio.itranslate.app.model.Dialect;
import com.privelio.itranslate.app.model.FAQSection;
import com.privelio.itranslate.app.model.FAQuestion;
import com.privelio.itranslate.app.model.Translation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.Converter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * iTranslate REST API Client
 */

public class ApiClient {
	/**
	 * Created lazily by getInstance; later calls ignore their context argument and reuse this
	 * object.
	 */
	private static ApiClient instance = null;
	private RestAdapter restAdapter;
	/**
	 * Context from the first getInstance call, used for preferences and header values for the life
	 * of the instance.
	 */
	private Context context;
	private ApiService service;

    /**
     * Callback of the most recent translate call, replaced on every call.
     */
    private TranslationCallback pendingTranslationCallback;
	/**
	 * Identity token of the latest translate request; replies whose captured date is not this same
	 * object are dropped.
	 */
	private Date lastRequestDate;
	/**
	 * Secure-connection setting the current RestAdapter was built with, compared against
	 * preferences on every translate call.
	 */
	private boolean useSsl;
	private static String LOG_TAG =ApiClient.class.getName();

    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    private ApiClient(Context context) {
		this.context = context;
		SharedPreferences preferences = context.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);
		// Defaults to the secure endpoint when the setting has never been stored.
		useSsl = preferences.getBoolean("settings_use_ssl_connection", true);
		initRestAdapter(useSsl);
    }

	// Speak
	public void speak(final String text, Dialect dialect, String gender, double speed, String checksum, final SpeechCallback callback) {
		// Any reply Retrofit counts as success hands the raw response to onSuccess. On failure the
		// error message is joined with the sent JSON. Encoding or JSON errors while building the
		// body are only logged, and the callback is not called.
		try {
			// Build JSON body
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("text", text);
			jsonObject.put("dialect", dialect.key);
			jsonObject.put("gender", gender);
			jsonObject.put("speed", speed);
			jsonObject.put("checksum", checksum);
			final String body = jsonObject.toString();

			// Stream text-to-speech
			TypedByteArray jsonTypedString = new TypedByteArray("application/json", body.getBytes("UTF-8"));
			// Asks for MPEG audio in return for the JSON body built above.
			service.speak("audio/mpeg", "application/json", jsonTypedString, new Callback<Response>(){
				@Override
				public void success(Response response, Response rawResponse) {
					handleResponse(response, rawResponse);
				}
				public void handleResponse(Response response, Response rawResponse) {
					callback.onSuccess(rawResponse);
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					callback.onError(retrofitError.getMessage() + "; JSON: " + body);
				}
			});
		} catch (UnsupportedEncodingException | JSONException e) {
			e.printStackTrace();
			timber.log.Timber.e(e);
		}
	}

    // Translate via REST API
    public void translate(String langpair, final String text, boolean voiceMode, final TranslationCallback callback) {
        try {
			// Re-init REST adapter if overwritten by setting
			SharedPreferences preferences = context.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);
			boolean sslSetting = preferences.getBoolean("settings_use_ssl_connection", true);
			// When the stored setting differs from the cached flag, the adapter is rebuilt so the
			// endpoint and the Secure header follow the new value.
			if (useSsl != sslSetting) {
				preferences.edit().putBoolean("settings_use_ssl_connection", sslSetting).apply();
				useSsl = sslSetting;
				initRestAdapter(useSsl);
			}

            if (pendingTranslationCallback != null) {
                pendingTranslationCallback = null;
            }

            pendingTranslationCallback = callback;
            lastRequestDate = new Date();
			// Captured per call and compared by reference in both reply handlers. If a second
			// translate starts before the first replies, the first reply's date no longer matches
			// and that reply is ignored.
			final Date requestDate = lastRequestDate;

			// Set input-source
			boolean systemVoiceActivated = preferences.getBoolean("voice_settings_system_recognition", false);
			String text_typed = Integer.toString(AppConstants.Origin.TRANSLATION_WIDGET.getCode());
			String text_voice = systemVoiceActivated
					? Integer.toString(AppConstants.Origin.VOICE_MODE_SPEECH_SYSTEM.getCode())
					: Integer.toString(AppConstants.Origin.VOICE_MODE_SPEECH_NUANCE.getCode());
			// Voice input reports one of two speech origin codes, chosen by the system-recognition
			// preference; typed input reports the widget origin code.
			String inputSource = voiceMode ? text_voice : text_typed;

			// URL-encode text, spaces as %20
			final String encodedText = URLEncoder.encode(text, AppUtils.getDefaultCharset().name()).replaceAll("\\+", "%20");

			// Build hash
			final String hash = AppUtils.makeSignature(encodedText, langpair);

            // URLEncoder turns spaces into +, which is rewritten to %20, so "a b" becomes a%20b.
            // The same encoded text is signed with the language pair for the API-Key header and
            // also sent as the plain-text body.
            TypedByteArray typedText = new TypedByteArray("text/plain", encodedText.getBytes("UTF-8"));

            service.translateText(langpair, hash, inputSource, typedText, new Callback<String>(){
                @Override
                public void success(String response, Response rawResponse) {
                    handleResponse(response, rawResponse);
                }
                public void handleResponse(String response, Response rawResponse) {
					// Ensure the response matches the last request issued
					if (pendingTranslationCallback != null && lastRequestDate != null && requestDate == lastRequestDate) {
						// After the date check, pendingTranslationCallback is the callback of this
						// same request.
						parseTranslation(response, pendingTranslationCallback);
					}
                }

                @Override
                public void failure(RetrofitError retrofitError) {
					// Ensure the response matches the last request issued
					if (pendingTranslationCallback != null && lastRequestDate != null && requestDate == lastRequestDate) {
						pendingTranslationCallback.onError(retrofitError.getLocalizedMessage());
					}
                }
            });
		} catch (Exception e) {
			// A failure while building the request is only logged; the callback gets neither a
			// result nor an error.
			Log.i(LOG_TAG, e.toString());
        }
    }

	// Coupon redemption
	public void redeemCoupon(final String coupon, ArrayList<String> transactions, final CouponCallback callback) {
		// A reply counts as an active coupon only if its text contains the MD5 hash of a fixed
		// prefix joined with the coupon. Any other successful reply reports success true, active
		// false, and a failed request reports false, false.
		try{
			final String body = "{\"action\":\"redeem\", " + buildAccountsJson(transactions) + "}";
			final String expectedCode = AppUtils.md5Hash("ExpectedCode" + coupon);
			TypedByteArray jsonTypedString = new TypedByteArray("application/json", body.getBytes("UTF-8"));

			service.redeemCoupon(coupon, jsonTypedString, new Callback<String>() {
				@Override
				public void success(String response, Response rawResponse) {
					handleResponse(response, rawResponse);
				}
				public void handleResponse(String response, Response rawResponse) {
					if (!response.contains(expectedCode)) {
						callback.onCouponResult(true, false, null);
					} else {
						callback.onCouponResult(true, true, coupon);
					}
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					callback.onCouponResult(false, false, null);
				}
			});
		} catch (Exception e) {
			Log.i(LOG_TAG, e.toString());
		}
	}

	// Coupon restoration
	public void restoreCoupon(ArrayList<String> transactions, final CouponCallback callback) {
		try{
			// Reuses the coupon endpoint with an empty coupon path segment and a restore action in
			// the body.
			final String body = "{\"action\":\"restore\", " + buildAccountsJson(transactions) + "}";
			TypedByteArray jsonTypedString = new TypedByteArray("application/json", body.getBytes("UTF-8"));

			service.redeemCoupon("", jsonTypedString, new Callback<String>() {
				@Override
				public void success(String response, Response rawResponse) {
					handleResponse(response, rawResponse);
				}
				public void handleResponse(String response, Response rawResponse) {
					// A body that parses as JSON reports active with its code value; a body that
					// does not parse reports success without a coupon.
					try {
						JSONObject jsonObject = new JSONObject(response);
						String coupon = JsonUtils.getString(jsonObject, "code");
						callback.onCouponResult(true, true, coupon);
					}catch (Exception e){
						callback.onCouponResult(true, false, null);
					}
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					// A 404, and a failure with no HTTP response at all, both go to the else
					// branch and report success true, active false. Only other HTTP statuses
					// report a failed request.
					if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() != 404){
						callback.onCouponResult(false, false, null);
					}else{ // No coupon
						callback.onCouponResult(true, false, null);
					}
				}
			});
		} catch (Exception e) {
			Log.i(LOG_TAG, e.toString());
		}
	}

	// Serialize arraylist
	private String buildAccountsJson(ArrayList<String> transactions) {
		// Builds a key-and-array fragment, not a full object, for splicing into the bodies above:
		// [a, b] gives "accounts": ["a","b"], and an empty list gives "accounts": [].
		// JSONObject.quote escapes quotes and control characters.
		StringBuilder sb = new StringBuilder("\"accounts\": [");
		int i = 0;
		for (String transaction : transactions) {
			// Puts a comma before every element except the first.
			if (i>0){
				sb.append(",");
			}
			sb.append(JSONObject.quote(transaction));
			i++;
		}
		sb.append("]");
		return sb.toString();
	}

	// Usage limits
	public void fetchUsageLimits(final UsageLimitCallback callback) {
		service.fetchSettings(new Callback<String>() {
			@Override
			public void success(String response, Response rawResponse) {
				handleResponse(response, rawResponse);
			}
			public void handleResponse(String response, Response rawResponse) {
				if (callback != null) {
					try {
						// A missing limit key becomes 0. A body that is not JSON is caught
						// silently, and onLimits is then not called.
						JSONObject jsonObject = new JSONObject(response);

						// Parse limits
						int charLimit = JsonUtils.getInteger(jsonObject, "charlimit") != null
								? JsonUtils.getInteger(jsonObject, "charlimit")
								: 0;
						int ttsLimit = JsonUtils.getInteger(jsonObject, "ttslimit") != null
								? JsonUtils.getInteger(jsonObject, "ttslimit")
								: 0;
						int asrLimit = JsonUtils.getInteger(jsonObject, "asrlimit") != null
								? JsonUtils.getInteger(jsonObject, "asrlimit")
								: 0;
						callback.onLimits(charLimit, ttsLimit, asrLimit);
					} catch (Exception e) {
					}
				}
			}

			// Makes a second request to the alive endpoint. Both of its outcomes are ignored, so
			// the caller's callback hears nothing after a failed settings request.
			@Override
			public void failure(RetrofitError retrofitError) {
				// Settings request failed: check whether the API is alive at all;
				// if it is unreachable too, the client stays on its secure endpoint
				service.checkAlive(new Callback<String>() {
					@Override
					public void success(String response, Response rawResponse) {
						handleResponse(response, rawResponse);
					}

					public void handleResponse(String response, Response rawResponse) {
						// API is reachable; nothing to do
					}

					@Override
					public void failure(RetrofitError retrofitError) {
					}
				});
			}
		});
	}

	// FAQ
	public void fetchFaq(String application, final FaqCallback callback) {
		// Expects results as a list of sections with title and questions, each question holding
		// text and an answer object with text. Each section becomes an FAQSection of
		// FAQuestion(question text, answer text).
		service.fetchFaq(application, new Callback<String>() {
			@Override
			public void success(String response, Response rawResponse) {
				handleResponse(response, rawResponse);
			}
			public void handleResponse(String response, Response rawResponse) {
				try {
					JSONObject dataJson = new JSONObject(response);
					JSONArray results = dataJson.getJSONArray("results");

					// Parse JSON to FAQSection
					ArrayList<FAQSection> sections = new ArrayList<FAQSection>();
					for (int i = 0; i < (results.length()); i++) {
						JSONObject jsonQuestion = results.getJSONObject(i);
						String faqTitle = JsonUtils.getString(jsonQuestion, "title");
						JSONArray questionsJson = jsonQuestion.getJSONArray("questions");

						// Parse JSON to FAQuestion
						ArrayList<FAQuestion> faqs = new ArrayList<FAQuestion>();
						for (int j = 0; j < (questionsJson.length()); j++) {
							JSONObject jsonFaq = questionsJson.getJSONObject(j);
							String question = JsonUtils.getString(jsonFaq, "text");
							JSONObject answer = jsonFaq.getJSONObject("answer");
							String summary = JsonUtils.getString(answer, "text");
							faqs.add(new FAQuestion(question, summary));
						}
						// Add FAQ to section
						sections.add(new FAQSection(faqTitle, faqs));
					}
					if (callback != null) {
						callback.onLoaded(sections);
					}
					Log.i(LOG_TAG, dataJson.toString());
				} catch (Exception e) {
					// Malformed JSON, like a failed request below, still calls onLoaded with an
					// empty list, so callers can leave their loading state.
					Log.i(LOG_TAG, "FAQ error: " + e.toString());
					if (callback != null) {
						callback.onLoaded(new ArrayList<FAQSection>());
					}
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {

				Log.i(LOG_TAG, "FAQ fail " + retrofitError.toString());
				if (callback != null) {
					callback.onLoaded(new ArrayList<FAQSection>());
				}
			}
		});
	}

	// Send contribution
	public void sendContribution(String contribution, Translation translation, final ContributionCallback callback) {
		// Reuses the JSON the server returned for the translation, adds a contribution object
		// holding the user's text, and posts it back. Any exception while building the body
		// reports false right away.
		try{
			// Get translation's JSON response
			JSONObject json = new JSONObject(translation.getResponse());

			// Add contribution
			HashMap<String, String> contributionPairs = new HashMap<String, String>();
			contributionPairs.put("text", contribution);
			json.put("contribution", new JSONObject(contributionPairs));

			// Send
			final String body = json.toString();
			TypedByteArray jsonTypedString = new TypedByteArray("application/json", body.getBytes("UTF-8"));
			service.sendContribution(jsonTypedString, new Callback<String>() {
				@Override
				public void success(String response, Response rawResponse) {
					handleResponse(response, rawResponse);
				}
				public void handleResponse(String response, Response rawResponse) {
					if (callback != null) {
						callback.onResult(true);
					}
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					if (callback != null) {
						callback.onResult(false);
					}
				}
			});
		} catch (Exception e) {
			if (callback!=null){
				callback.onResult(false);
			}
		}
	}

	/** REST service interface **/
	private interface ApiService {
		// The content body comes pre-encoded, e.g. '%20'

		// Text translation
		@POST("/v2/{langpair}/")
		void translateText(@Path("langpair") String langpair,
                           @Header("API-Key") String apiKey,
                           @Header("Input-Source") String inputSource,
                           @Body TypedInput text, Callback<String> cb);

		// Speech
		@POST("/v3/speak")
		void speak(@Header("Accept") String audioType,
				   @Header("Content-Type") String contentType,
				   @Body TypedInput jsonAudioRequest, Callback<Response> cb);

		// FAQ
        @GET("/v2/faq")
        void fetchFaq(@Query(encodeValue = true, value = "app") String app,
                      Callback<String> cb);

		// Coupon
		@PUT("/v2/coupon/{coupon}")
		void redeemCoupon(@Path("coupon") String coupon, @Body TypedInput jsonRedeemRequest, Callback<String> cb);

		// Settings
		@POST("/v2/settings")
		void fetchSettings(Callback<String> cb);

		// Contributions
		@POST("/v2/contributions")
		void sendContribution(@Body TypedInput jsonTypedString, Callback<String> cb);

		// Verify online/offline status
		@POST("/v2/alive")
		void checkAlive(Callback<String> cb);
	}

	/**
	 * Callback interface for translation
	 */
    public interface TranslationCallback {
        /**
         * Receives the Translation that parseTranslation builds from the reply to the latest
         * request.
         */
        void onTranslated(Translation translation);
        /**
         * Receives Retrofit's localized error message for the latest request.
         */
        public void onError(String errorMessage);
    }

	/**
	 * Coupon result callback
	 */
	public interface CouponCallback {
		/**
		 * success is true when the server was reached or the result was treated as reached. active
		 * is true only when a coupon is confirmed, and then coupon carries its code.
		 */
		void onCouponResult(Boolean success, Boolean active, String coupon);
	}

	/**
	 * REST service usage limit callback
	 */
	public interface UsageLimitCallback {
		/**
		 * Limits parsed from the settings reply, each 0 when its key is absent.
		 */
		void onLimits(int charLimit, int ttsLimit, int asrLimit);
	}

	/**
	 * FAQ callback
	 */
	public interface FaqCallback {
		/**
		 * fetchFaq passes an empty list, not null, on request or parse failure.
		 */
		void onLoaded(ArrayList<FAQSection> faq);
	}

	/**
	 * Callback for a contribution's sending operation
	 */
	public interface ContributionCallback {
		void onResult(Boolean success);
	}

	/**
	 * Callback for the TTS REST operation
	 */
	public interface SpeechCallback {
		void onError(String errorMessage);
		/**
		 * Receives the raw HTTP response of the speech request.
		 */
		void onSuccess(Response response);
	}

	/**
	 * Replaces both restAdapter and service. Called from the constructor and from translate when
	 * the secure setting changes.
	 */
	private void initRestAdapter(final boolean ssl) {
		// The interceptor runs for each request, so premium status and promo code are read at send
		// time. The Secure header stays fixed by the ssl value this adapter was built with.
		RequestInterceptor requestInterceptor = new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade request) {
				// Add headers
				request.addHeader("User-Agent", AppUtils.getUserAgent(context));
				request.addHeader("GUDID", AppUtils.getOrCreateUniqueId(context));

				// Premium status
				String premiumStatus = PurchaseManager.getInstance(context).isProUnlocked() ? "1" : "0";
				request.addHeader("Premium", premiumStatus);

				// TLS
				String tlsEnabled = ssl ? "1" : "0";
				request.addHeader("Secure", tlsEnabled);

				// Coupon
				String promocode = PurchaseManager.getInstance(context).getRedeemCode();
				if (promocode != null) {
					request.addHeader("promocode", promocode);
				}
			}
		};

		String url = ssl ? "https://ssl-api.translator.example/" : "http://api.translator.example/";
		// A translator.server system property overrides either endpoint, with a trailing slash
		// appended.
		if (System.getProperty("translator.server") != null) url = System.getProperty("translator.server") + "/";

        try {
			// PlainTextConverter makes every Callback<String> receive the raw body text.
			restAdapter = new RestAdapter.Builder()
					.setRequestInterceptor(requestInterceptor)
					.setEndpoint(url)
					.setLogLevel(RestAdapter.LogLevel.NONE)
					.setConverter(new PlainTextConverter())
					.build();

			// If building throws, the exception is dropped and the previous service stays in
			// place, or null on first use.
			service = restAdapter.create(ApiService.class);
        } catch (Exception e) {
            // ignored
        }
	}

	/**
	 * Parses a translation response and passes it to the callback
	 *
	 * @param response HTTP response
	 * @param callback translation callback
	 */
	public void parseTranslation(String response, TranslationCallback callback) {
		// The Translation is built from the whole JSON object. On a parse error the failure is
		// only logged, and the callback is not told.
		try {
			// Parse main JSON
			JSONObject main = new JSONObject(response);

			// Build translation
			Translation newTranslation = new Translation(main);

			// Notify callback
			if (callback != null) {
				callback.onTranslated(newTranslation);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "parse translation failed: " + e.getMessage());
		}
	}

	/**
	 * Just return the raw http result
	 */
	static class PlainTextConverter implements Converter {

		@Override
		public Object fromBody(TypedInput body, Type type) {
			// Stays null if reading the body throws, so callbacks then receive null.
			String text = null;
			try {
				text = readStream(body.in());
			} catch (IOException e) {
				// ignored
			}
			return text;
		}

		@Override
		public TypedOutput toBody(Object object) {
			// Requests here pass TypedByteArray bodies directly, so no object is converted into a
			// body.
			return null;
		}

		// Reads plain text from stream
		public static String readStream(InputStream is) throws IOException {
			// Decodes with the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			String ls = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				// A separator follows every line, including the last, so a one-line body ok comes
				// back as ok plus a line separator. This affects exact comparisons but not
				// contains checks or JSON parsing.
				sb.append(ls);
			}
			return sb.toString();
		}
	}
}
