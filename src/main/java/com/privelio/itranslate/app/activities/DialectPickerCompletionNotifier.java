/*
 * Relays the result of a dialect picker to a single registered listener through a lazily created
 * shared instance. Setting a new delegate replaces the previous one, and notify passes the chosen
 * source and target dialects on, doing nothing while no delegate is set.
 */
package com.privelio.itranslate.app.activities;

import com.privelio.itranslate.app.model.Dialect;

public class DialectPickerCompletionNotifier {

	public interface DialectPickerCompletionNotifierDelegate {
		void OnLanguagesDidChange(Dialect sourceDialect, Dialect targetDialect);
	}
	
	private static DialectPickerCompletionNotifier mInstance = null;

	public static DialectPickerCompletionNotifier getInstance() {

		if (mInstance == null) {
			mInstance = new DialectPickerCompletionNotifier();
		}

		return mInstance;
	}
	
	private DialectPickerCompletionNotifierDelegate mDialectPickerCompletionNotifierDelegate;
	
	public void setDialectPickerCompletionNotifierDelegate(DialectPickerCompletionNotifierDelegate delegate) {
		mDialectPickerCompletionNotifierDelegate = delegate;
	}
	
	public void notify(Dialect sourceDialect, Dialect targetDialect) {
		if (mDialectPickerCompletionNotifierDelegate != null) {
			mDialectPickerCompletionNotifierDelegate.OnLanguagesDidChange(sourceDialect, targetDialect);
		}
	}
}
