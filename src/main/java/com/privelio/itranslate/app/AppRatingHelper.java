/*
 * Decides when to ask the user for a store rating, keeping its counters and flags in one private
 * SharedPreferences file. countAppStart and countTranslation each add one to a counter. Only
 * countTranslation then checks whether to prompt, so the dialog can appear only right after a
 * translation. The dialog's two buttons write flags that stop any further prompts, and the rate
 * button opens the store page built by getStoreUri.
 */
package com.privelio.itranslate.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.privelio.itranslate.app.store.SpeechSettings;
import com.privelio.itranslatevoiceandroid.R;

public class AppRatingHelper {

	public static void countAppStart(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("app_rating_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		// A missing key reads as 0, so the first start stores 1.
		int numberOfAppStarts = prefs.getInt("numberOfAppStarts", 0) + 1;

		edit.putInt("numberOfAppStarts", numberOfAppStarts);
		edit.apply();
	}

	public static void countTranslation(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("app_rating_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		int numberOfTranslations = prefs.getInt("numberOfTranslations", 0) + 1;

		edit.putInt("numberOfTranslations", numberOfTranslations);
		// apply updates the in-memory values at once, so maybePromptRating below already reads the
		// new count even though the disk write is asynchronous.
		edit.apply();

		maybePromptRating(activity);
	}

	private static void maybePromptRating(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("app_rating_preferences", Context.MODE_PRIVATE);

		int numberOfAppStarts = prefs.getInt("numberOfAppStarts", 0);
		int numberOfTranslations = prefs.getInt("numberOfTranslations", 0);
		boolean userDidDeclineToRate = prefs.getBoolean("userDidDeclineToRate", false);
		boolean userRated = prefs.getBoolean("userDidRate", false);

		// Example: after the third start, the fifteenth translation shows the dialog, and so does
		// every later translation until one flag is set. Dismissing the dialog without pressing
		// either button sets neither flag.
		if (numberOfAppStarts >= 3 && numberOfTranslations >= 15 && !userDidDeclineToRate && !userRated) {
			showRateDialog(activity);
		}
	}

	private static void showRateDialog(final Activity activity) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(activity.getString(R.string.rate))
				.setMessage(String.format(activity.getString(R.string.if_you_enjoy_using_xyz_would_you_mind_taking_a_moment_to_rate_it_it_wont_take_more_than_a_minute_thanks_for_your_support), "iTranslate"))
				.setPositiveButton(activity.getString(R.string.rate_app), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						openStoreRating(activity);
					}
				})
				.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences prefs = activity.getSharedPreferences("app_rating_preferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = prefs.edit();

						edit.putBoolean("userDidDeclineToRate", true);
						edit.apply();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private static void openStoreRating(final Activity activity) {
		try {
			SharedPreferences prefs = activity.getSharedPreferences("app_rating_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();

			// The flag is stored before launching the store, so the prompt stops even when
			// startActivity throws and the exception is swallowed below.
			edit.putBoolean("userDidRate", true);
			edit.apply();

			Uri uri = getStoreUri(activity);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		}
		catch (Exception e) {
			//noop
		}
	}

	public static Uri getStoreUri(Context context) {
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());

		// When the speech provider is AMAZON, the Amazon store scheme replaces the market link;
		// both use the package name as the id.
		if (SpeechSettings.provider == SpeechSettings.SpeechProvider.AMAZON) {
			uri = Uri.parse("amzn://apps/android?p=" + context.getPackageName());
		}

		return uri;
	}
}
