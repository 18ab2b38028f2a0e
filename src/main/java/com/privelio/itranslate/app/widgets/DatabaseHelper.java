/*
 * Opens a named, versioned database through SQLiteAssetHelper, which supplies it from packaged
 * assets.
 */
package com.privelio.itranslate.app.widgets;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseHelper extends SQLiteAssetHelper {

	public DatabaseHelper(Context context, String name, int version) {
		
		super(context, name, null, version);
	}
}
