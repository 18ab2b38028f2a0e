/*
 * Relays translation results through one shared instance to a single listener. setListener
 * replaces any earlier listener, and dispatch and dispatchIndexed forward their arguments to it,
 * dropping them silently when none is set.
 */
package com.privelio.itranslate.app.widgets;

import com.privelio.itranslate.app.model.Language;

public class TranslationDispatcher {
	
	private TranslationListener listener;
	private static TranslationDispatcher instance = null;
	
	public interface TranslationListener {
		
		public void onTranslation(String translation, Language source, Language target);
		public void onTranslationIndexed(String translation, Language source, Language target, int index);
	}
	
	public static TranslationDispatcher getInstance() {
		
		if (instance == null) {
			instance = new TranslationDispatcher();
		}
		
		return instance;
	}
	
	/**
	 * Passing null detaches the current listener, after which dispatches are dropped.
	 */
	public void setListener(TranslationListener listener) {
		
		this.listener = listener;
	}
	
	public void dispatch(String translation, Language source, Language target) {
		
		if (listener != null) {
			listener.onTranslation(translation, source, target);
		}
	}
	
	public void dispatchIndexed(String translation, Language source, Language target, int index) {
		
		if (listener != null) {
			listener.onTranslationIndexed(translation, source, target, index);
		}
	}
}
