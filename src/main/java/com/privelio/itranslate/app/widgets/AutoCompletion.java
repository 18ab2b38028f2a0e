/*
 * Suggests word completions by prefix from a lookup table in the packaged SQLite database.
 * getCompletions queries the requested language first and, when asked to and still short of
 * maxResults, tops up from the fallback language. queryCompletions maps the language key to a
 * numeric id and reads the matching rows. The database is opened for reading in the constructor
 * and stays open until close(); after that every query returns an empty list.
 */
package com.privelio.itranslate.app.widgets;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privelio.itranslate.app.model.Completion;
import com.privelio.itranslate.app.model.Language;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;

public class AutoCompletion implements Closeable {

	private int maxResults = 10;
	private SQLiteDatabase database;
	
	public AutoCompletion(Context context) {
		
		database = new DatabaseHelper(context, "itranslate_db", 3).getReadableDatabase();
	}
	
	/**
	 * Only these nine keys map to an id; any other key, such as "ja", gives null, and
	 * queryCompletions then returns no rows.
	 */
	public String getLanguageId(String key) {
		
		HashMap<String, String> languages = new HashMap<String, String>();
		languages.put("de", "1");
		languages.put("en", "2");
		languages.put("es", "3");
		languages.put("fr", "4");
		languages.put("it", "5");
		languages.put("nl", "6");
		languages.put("pt", "7");
		languages.put("ru", "8");
		languages.put("sv", "9");
		
		return languages.get(key);
	}
	
	public ArrayList<Completion> getCompletions(String input, Language language, Language fallbackLanguage, Boolean includeFallbackLanguage) {

		ArrayList<Completion> completions = queryCompletions(input, language, maxResults);
		
		/* add other completions from fallback language */
		if (includeFallbackLanguage && completions.size() < maxResults) {
			// E.g. 7 hits in the main language leave a limit of 3 for the fallback, so at most 10
			// are returned; the two lists are appended as they are.
			int limit = maxResults - completions.size();
			
			completions.addAll(queryCompletions(input, fallbackLanguage, limit));
		}
		
		return completions;
	}
	
	private ArrayList<Completion> queryCompletions(String input, Language language, int limit) {
		
		ArrayList<Completion> completions = new ArrayList<Completion>();
		
		// Any exception, including one from a null language, is swallowed, and the completions
		// read so far are returned.
		try {
			String languageId = getLanguageId(language.key);
			
			if (isDatabaseOpen() && languageId != null) {
			
				String[] columns = {"normalized", "keyword"};
				// The input becomes a LIKE prefix pattern, so a % or _ inside it acts as a
				// wildcard.
				String[] where = new String[] {languageId, input+"%"};
				
				String selection = "language = ? and normalized like ?";
				String order = "frequency ASC";
				String maximum = Integer.toString(limit);
	
				Cursor cursor = database.query("autocompletion_lookup", columns, selection, where, null, null, order, maximum);
	
				if (cursor != null) {
					while (cursor.moveToNext()) {
						Completion completion = new Completion();
						String normalizedCompletion = cursor.getString(0);
						String keyword = cursor.getString(1);
						
						completion.name = keyword.length() > 0 ? keyword : normalizedCompletion;
						completion.language = language;
						
						completions.add(completion);
					}
					
					cursor.close();
				}
			}
		}
		catch(Exception e) {}

		return completions;
	}
	
	@Override
	public void close() {
		
		// Nulling the field makes close repeatable and turns later queries into empty results.
		if (database != null) {
			database.close();
			database = null;
		}
	}
	
	private boolean isDatabaseOpen() {
		
		return database != null && database.isOpen();
	}
}
