/*
 * Persists phrasebook entries in phrasebook_table of the shared asset database and gives each
 * entry a float ordering that sets its list position. getEntries returns rows sorted by ordering,
 * and insert appends after the current maximum by calling getNextOrder. update and delete match
 * rows by id. Methods ask the helper for a writable database when they run rather than holding
 * one.
 */
package com.privelio.itranslate.app.widgets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privelio.itranslate.app.model.PhrasebookEntry;

import java.util.ArrayList;
import java.util.Date;

public class PhrasebookStorage {
	
	private DatabaseHelper databaseHelper;
	private Context context;
	
	public PhrasebookStorage(Context context) {
		
		this.context = context;
		this.databaseHelper = new DatabaseHelper(context, "itranslate_db", 3);
	}
	
	public ArrayList<PhrasebookEntry> getEntries() {
		
		ArrayList<PhrasebookEntry> entries = new ArrayList<PhrasebookEntry>();
		
		/* open database connection */
		SQLiteDatabase database = this.databaseHelper.getWritableDatabase();

		/* query all entries ordered by position */
		Cursor cursor = database.rawQuery("SELECT  * FROM phrasebook_table ORDER BY ordering ASC", null);
		// The read runs inside a transaction that is marked successful and ended before the
		// connection closes; it writes nothing.
		database.beginTransaction();
		
		/* fetch entries */
		if (cursor.moveToFirst()) {
		    do {
		    	try {
					// Columns are read by position, so the table must list id, text, language,
					// created, updated and ordering in that order.
					int id = cursor.getInt(0);
			    	String text = cursor.getString(1);
	    			String language = cursor.getString(2);
	    			// Timestamps are stored as milliseconds since the epoch, which is how insert
	    			// and update write them.
	    			Date created = new Date(cursor.getLong(3));
	    			Date updated = new Date(cursor.getLong(4));
	    			float order = cursor.getFloat(5);
					PhrasebookEntry entry = new PhrasebookEntry(id, text, language, created, updated, order);
	    			entries.add(entry);
		    	}
		    	catch(Exception error) {
		    		// A row that fails to convert is logged and skipped, so the list can be
		    		// shorter than the table.
		    		Log.e("iTranslate", error.toString());
		    	}
		    } while(cursor.moveToNext());
		}
		cursor.close();
		
		/* close database connection */
	    database.setTransactionSuccessful();
	    database.endTransaction();
	    database.close();

		return entries;
	}
	
	public void insert(PhrasebookEntry entry) {
		
		/* create new ordering value */
		float order = getNextOrder();
		
		/* put values into a new entry */
		ContentValues values = new ContentValues();
		values.put("text", entry.getPhrase());
		values.put("language", entry.getDialectKey());
		// created and updated come from two separate clock reads, so they can differ by a
		// millisecond.
		values.put("created", new Date().getTime());
		values.put("updated",  new Date().getTime());
		values.put("ordering", order);
		
		/* open database connection */
	    SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
	    
	    /* add new entry */
		database.insert("phrasebook_table", null, values);
		
	    /* close database connection */
	    database.close();
	}
	
	public void update(PhrasebookEntry entry) {
		
		/* put changed values */
		ContentValues values = new ContentValues();
		values.put("text", entry.getPhrase());
		values.put("language", entry.getDialectKey());
		// The ordering comes from the entry, so moving an entry means setting its order before
		// calling update; created is left unchanged.
		values.put("ordering", entry.getOrder());
		values.put("updated", new Date().getTime());
		
		/* open database connection */
	    SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
	    
	    /* update entry */
		database.update("phrasebook_table", values, "id=" + entry.getID(), null);
		
	    /* close database connection */
	    database.close();
	}
	
	public void delete(PhrasebookEntry entry) {
		
		/* open database connection */
	    SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
	    
	    /* delete entry */
		database.delete("phrasebook_table", "id=" + entry.getID(), null);
		
	    /* close database connection */
	    database.close();
	}
	
	/**
	 * Returns one more than the largest stored ordering; with a maximum of 4.5 the result is 5.5.
	 */
	public float getNextOrder() {
		
		float order = 1;
		
		/* open database connection */
	    SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
	    
	    /* get last order value */
		Cursor cursor = database.rawQuery("SELECT MAX(ordering) as max FROM phrasebook_table", null);
		
		if (cursor.moveToFirst()) {
			order += cursor.getFloat(0);
		}
		cursor.close();
		
		return order;
	}
	
	public boolean exists(String text, String language) {
		
		/* open database connection */
	    SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
	    
	    /* check whether the given text and language is already contained int the phrasebook */
		String query = "SELECT count(*) from phrasebook_table WHERE text=? and language=?";
		String[] values = new String[]{text, language};
		int count = 0;
		
		Cursor cursor = database.rawQuery(query, values);
		
		// count(*) always yields exactly one row, so the cursor is read without checking
		// moveToFirst.
		cursor.moveToFirst();
		count = cursor.getInt(0);
		
		cursor.close();
		
		return count > 0;
	}
}
