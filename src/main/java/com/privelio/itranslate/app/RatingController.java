/*
 * Decides when to ask the user for a rating and opens the store page, keeping all state in the
 * private "app_rating_preferences" file: counters for app starts and translations, plus flags for
 * declining and rating. Only the translation path checks whether to prompt, and the dialog appears
 * once there are at least 3 starts and 15 translations and neither flag is set. Tapping rate sets
 * the rated flag and launches the store link; cancel sets the declined flag; either one stops
 * later prompts.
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

public class RatingController {

	/**
	 * Only counts; reaching the threshold here shows nothing until the next translation is
	 * recorded.
	 */
	public static void increaseRatingAppDidStartCounter(Activity context) {
		
		SharedPreferences sp = context.getSharedPreferences("app_rating_preferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		int numberOfAppStarts = sp.getInt("numberOfAppStarts", 0);
		editor.putInt("numberOfAppStarts", numberOfAppStarts+1);
		editor.apply();
	}
	
	public static void increaseRatingUserDidTranslateCounter(Activity context) {
		
		SharedPreferences sp = context.getSharedPreferences("app_rating_preferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		int numberOfTranslations = sp.getInt("numberOfTranslations", 0);
		editor.putInt("numberOfTranslations", numberOfTranslations + 1);
		editor.apply();
		
		// apply() updates the in-memory preferences at once, so the check below already sees the
		// incremented count.
		showRatingUIIfAppropriate(context);
	}
	
	private static void showRatingUIIfAppropriate(Activity context) {
		
		SharedPreferences sp = context.getSharedPreferences("app_rating_preferences", Activity.MODE_PRIVATE);
		int numberOfAppStarts = sp.getInt("numberOfAppStarts", 0);
		int numberOfTranslations = sp.getInt("numberOfTranslations", 0);
		boolean userDidDeclineToRate = sp.getBoolean("userDidDeclineToRate", false);
		boolean userDidRate = sp.getBoolean("userDidRate", false);

		// Example: with 3 starts, the 15th translation shows the dialog. Dismissing it without
		// pressing a button sets neither flag, so it shows again on the next translation.
		if ((numberOfAppStarts >= 3) && (numberOfTranslations >= 15) && !userDidDeclineToRate && !userDidRate) {
			showRatingDialog(context);
		}
	}
	
	private static void showRatingDialog(final Activity context) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);		
		
		AlertDialog ratingDialog = builder
				.setTitle(context.getString(R.string.rate))
				.setMessage(String.format(context.getString(R.string.if_you_enjoy_using_xyz_would_you_mind_taking_a_moment_to_rate_it_it_wont_take_more_than_a_minute_thanks_for_your_support), "iTranslate"))
				.setPositiveButton(context.getString(R.string.rate_app), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showRatingUI(context); 
					} 
				})
				.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
						SharedPreferences sp = context.getSharedPreferences("app_rating_preferences", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("userDidDeclineToRate", true);
						editor.apply();
					}
				}).create();
		ratingDialog.show();
	}
	
	private static void showRatingUI(Activity context) {
		
		try {
			SharedPreferences sp = context.getSharedPreferences("app_rating_preferences", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Stored before the store is opened, so the flag holds even if launching the activity
			// throws.
			editor.putBoolean("userDidRate", true);
			editor.apply();
			
			Uri storeURL = getRatingURL(context);
			context.startActivity(new Intent(Intent.ACTION_VIEW, storeURL));
		} catch (Exception e) {
		}
		
	}
	
	public static Uri getRatingURL(Context context) {
		
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		
		// Uses the Amazon appstore scheme instead of the market scheme when the speech provider is
		// AMAZON; both links are keyed by the package name.
		if (SpeechSettings.provider == SpeechSettings.SpeechProvider.AMAZON) {
			uri = Uri.parse("amzn://apps/android?p=" + context.getPackageName());
		}
		
		return uri;
	}
	
}
