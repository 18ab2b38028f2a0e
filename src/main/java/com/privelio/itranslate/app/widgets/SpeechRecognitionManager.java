/*
 * Runs speech-to-text with either the Android platform recognizer or the Nuance SpeechKit
 * recognizer and reports progress through one RecognitionCallback. start cancels any current
 * recognition, tears down the engine that was not chosen and starts the chosen one. Each engine's
 * listener maps its events and error codes onto the shared callback. The recognizers and SpeechKit
 * live in fields shared by start, stop, cancel and reset, and the handler created with the manager
 * carries Nuance events and the audio-level polling.
 */
package com.privelio.itranslate.app.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.nuance.nmdp.speechkit.Recognition;
import com.nuance.nmdp.speechkit.Recognizer;
import com.nuance.nmdp.speechkit.SpeechError;
import com.nuance.nmdp.speechkit.SpeechKit;
import com.privelio.itranslate.app.EncodedData;
import com.privelio.itranslate.app.model.Dialect;

import java.util.ArrayList;

public class SpeechRecognitionManager {
	
	private SpeechRecognizer androidRecognizer;
	private Recognizer nuanceRecognizer;
	private SpeechKit speechKit;
	private Context context;
	private RecognitionCallback callback;
	/**
	 * Passed back to onStarted and onSpeechStarted unchanged; start overwrites it on each call.
	 */
	private boolean recording = true;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the manager, so
	 * construction must happen on a thread with a Looper.
	 */
	private Handler handler = new Handler();
	
	public static enum RecognitionEngine {
		NUANCE,
		GOOGLE
	}
	
	/**
	 * onError receives 1, 2 or 3 from either listener, never the engine's own code.
	 */
	public interface RecognitionCallback {
		void onError(int errorCode);
		void onResult(String result);
		void onStarted(boolean recording);
		void onCancelled();
		void onSpeechStarted(boolean recording);
		void onSpeechEnded();
		void onAudioLevel(float level);
		void onSmoothedLevel(float level);
	}
	
	public SpeechRecognitionManager(Context context, RecognitionCallback callback) {
		
		this.context = context;
		this.callback = callback;
	}
	
	public void start(Dialect dialect, RecognitionEngine engine, boolean endOfSpeechDetection, boolean recording) {
		
		// Cancelling first means the client receives onCancelled before onStarted, even when
		// nothing was running.
		cancel();
		this.recording = recording;
		
		if (engine == RecognitionEngine.NUANCE) {
			/* stop android speech recognition */
			destroyAndroidRecognizer();
			
			/* start nuance speech recognition */
			startNuanceRecognition(dialect, endOfSpeechDetection);
		}
		else if (engine == RecognitionEngine.GOOGLE) {
			/* release nuance speech kit */
			releaseSpeechKit();
			
			/* start android speech system recognition */
			startAndroidRecognition(dialect);
		}
		
		// onStarted fires even if starting the engine threw, because those failures are only
		// logged.
		if (this.callback != null) {
			
			this.callback.onStarted(recording);
		}
	}
	
	/* Android speech system recognizer */
	
	private class AndroidListener implements RecognitionListener {
		
		/**
		 * Each listener owns its smoother, and a new listener is made with each recognizer, so the
		 * level range starts fresh.
		 */
		private AudioLevelSmoother smoother = new AudioLevelSmoother();
		
		@Override
		public void onReadyForSpeech(Bundle params) {
			// Both ready-for-speech and beginning-of-speech call onSpeechStarted, so the client
			// can see it twice per session.
			if (callback != null) {
				callback.onSpeechStarted(recording);
			}
		}

		@Override
		public void onBeginningOfSpeech() {
			if (callback != null) {
				callback.onSpeechStarted(recording);
			}
		}

		@Override
		public void onRmsChanged(float level) {
			
			if (callback != null) {
				
				callback.onAudioLevel(level);
				float smoothed = smoother.smooth(level);
				callback.onSmoothedLevel(smoothed);
			}
		}

		@Override
		public void onBufferReceived(byte[] buffer) {}

		@Override
		public void onEndOfSpeech() {
			if (callback != null) {
				callback.onSpeechEnded();
			}
		}

		@Override
		public void onError(int errorCode) {
			
			// Network and network-timeout errors become 3, no match becomes 2, and every other
			// platform error becomes 1.
			int error = 0;
			
			/* map to the client's error codes */
			switch (errorCode) {
				
			case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
			case SpeechRecognizer.ERROR_NETWORK:
				error = 3;
				break;
			case SpeechRecognizer.ERROR_NO_MATCH:
				error = 2;
				break;
			default:
				error = 1;
				break;
			}
			
			/* call listener to notify client */
			if (callback != null) {
				callback.onError(error);
			}
		}

		@Override
		public void onResults(Bundle results) {
			
			// text stays null when the bundle holds no hypothesis or reading it throws, and
			// onResult is still called with null.
			String text = null;
			
			try{
	    		ArrayList<String> recognitions = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

	    		if (recognitions != null && recognitions.size() > 0) {

	    			// The intent asks for one result, and only the first entry is used in any
	    			// case.
	    			text = recognitions.get(0);
	    		}
			}
			catch(Exception error) {}
			
			/* call listener to notify client */
			if (callback != null) {
				callback.onResult(text);
			}
		}

		@Override
		public void onPartialResults(Bundle partialResults) {}

		@Override
		public void onEvent(int eventType, Bundle params) {}
	}
	
	private void createAndroidRecognizer() {
		
		/* destroy old recognizer first */
		destroyAndroidRecognizer();
		
		androidRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
		androidRecognizer.setRecognitionListener(new AndroidListener());
	}
	
	private void startAndroidRecognition(Dialect dialect) {
		
        try {
        	if (androidRecognizer == null) {
        		createAndroidRecognizer();
        	}
        	
        	Intent recognitionIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        	recognitionIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        	
        	/* convert language code if needed */
        	String languageCode = dialect.language.key;
        	
        	if (dialect.key.equals("zh-CN")) {
        		languageCode = "cmn-Hans-CN";
        	}
        	else if (dialect.key.equals("zh-TW")) {
        		languageCode = "cmn-Hant-TW";
        	}
        	else if (dialect.key.equals("zh-HK")) {
        		languageCode = "yue-Hant-HK";
        	}
        	
        	recognitionIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
	        recognitionIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageCode);
	        recognitionIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
	        
	        androidRecognizer.startListening(recognitionIntent);
		}
		catch(Exception error) {
			// Start failures go to CrashReporter only; the callback gets no onError for them.
			crash.reporting.CrashReporter.logException(error);
        }
	}
	
	/* Nuance speech recognizer */
	
	private class NuanceListener implements Recognizer.Listener {
		
		private AudioLevelSmoother smoother = new AudioLevelSmoother();
		
		@Override
		public void onRecordingBegin(Recognizer recognizer) {
			
			if (callback != null) {
				
				callback.onSpeechStarted(recording);
			}
			
			// Polls the Nuance audio level every 50 ms on handler and feeds the raw and smoothed
			// values to the callback. It runs once immediately and reschedules itself only while
			// nuanceRecognizer is non-null, so cancelNuanceRecognition, which nulls the field,
			// ends the polling.
			final Runnable smoothedVolumeRunnable = new Runnable() {
				
				public void run() {
					
					try {
						if (nuanceRecognizer != null) {
							
							if (callback != null) {
								
								float level = nuanceRecognizer.getAudioLevel();
								callback.onAudioLevel(level);
								float smoothed = smoother.smooth(level);
								callback.onSmoothedLevel(smoothed);
							}
							
					         handler.postDelayed(this, 50);
						}
					}
					catch(Exception error) {}
		         }
			};
				
			smoothedVolumeRunnable.run();

		}

		@Override
		public void onRecordingDone(Recognizer recognizer) {
			
			if (callback != null) {
				callback.onSpeechEnded();
			}
		}

		@Override
		public void onError(Recognizer recognizer, SpeechError error) {
			
			int errorCode = 0;
			
			// Nuance code 1 becomes 3, like Android network errors; 0, 3 and 4 become 1; 5 returns
			// at once with no callback and no cleanup; any other code becomes 2.
			switch (error.getErrorCode()) {
			
			case 0:
				errorCode = 1;
				break;
			case 1:
				errorCode = 3;
				break;
			case 3:
			case 4:
				errorCode = 1;
				break;
			case 5:
				return;
			default:
				errorCode = 2;
				break;
			}
			
			/* call listener to notify client */
			if (callback != null) {
				callback.onError(errorCode);
			}
			
			/* clean up recognizer */
			cancelNuanceRecognition();
		}

		@Override
		public void onResults(Recognizer recognizer, Recognition results) {
			
			// As on the platform path, onResult receives null when Nuance returns no results.
			String text = null;
			
			try {
				if (results.getResultCount() > 0) {
					
					text = results.getResult(0).getText();
	    		}
			}
			catch(Exception error) {}
			
			/* call listener to notify client */
			if (callback != null) {
				callback.onResult(text);
			}
			
			/* clean up recognizer */
			cancelNuanceRecognition();
	    }
	}
	
	private void connectSpeechKit(String host) {
		
		// Any running Nuance recognition is cancelled before a new SpeechKit is initialized for
		// the given host on port 443 and connected.
		cancelNuanceRecognition();
		
		speechKit = SpeechKit.initialize(context, "YOUR_NUANCE_APP_ID", host, 443, true, EncodedData.bytes);
		speechKit.connect();
	}
	
	private void startNuanceRecognition(Dialect dialect, boolean endOfSpeechDetection) {
		
		try {
			// The dialect supplies the server host here and the recognition language below, so a
			// new SpeechKit is connected on every Nuance start.
			connectSpeechKit(dialect.asrHost);
			
			cancelNuanceRecognition();
			
			/* set recognition parameters */
			String type = "dictation";
			String language = dialect.asr;
			// 1 ends the recording when speech ends, 0 records until stop().
			int detection = endOfSpeechDetection ? 1 : 0; 

			/* create recognizer */
			nuanceRecognizer = speechKit.createRecognizer(type, detection, language, new NuanceListener(), handler);
			nuanceRecognizer.start();
		}
		catch(Exception error) {
			crash.reporting.CrashReporter.logException(error);
        }
	}
	
	/**
	 * Ends recording but lets the engine deliver its result; Nuance is checked first, so when both
	 * recognizers exist only it is stopped.
	 */
	public void stop() {
		
		try {
			if (nuanceRecognizer != null) {
				nuanceRecognizer.stopRecording();
			}
			else if (androidRecognizer != null) {
				androidRecognizer.stopListening();
			}
		}
		catch(Exception error) {
			crash.reporting.CrashReporter.logException(error);
        }
	}
	
	/**
	 * Aborts both engines without a result, then calls onCancelled unless an engine's cancel
	 * threw.
	 */
	public void cancel() {
		
		try {
			if (nuanceRecognizer != null) {
				nuanceRecognizer.cancel();
			}
			if (androidRecognizer != null) {
				androidRecognizer.cancel();
			}
			
			if (callback != null) {
				callback.onCancelled();
			}
		}
		catch(Exception error) {
			crash.reporting.CrashReporter.logException(error);
        }
	}
	
	/**
	 * Cancels, then destroys the platform recognizer and drops SpeechKit.
	 */
	public void reset() {
		
		cancel();
		destroyAndroidRecognizer();
		releaseSpeechKit();
	}
	
	/* private methods */
	
	private void destroyAndroidRecognizer() {
		try {
			if (androidRecognizer != null) {
				androidRecognizer.stopListening();
				androidRecognizer.cancel();
				androidRecognizer.destroy();
			}
		}
		catch(Exception error) {
			crash.reporting.CrashReporter.logException(error);
        }
	}
	
	private void releaseSpeechKit() {
		
		cancelNuanceRecognition();
		
		try {
			speechKit = null;
		}
		catch(Exception error) {
			crash.reporting.CrashReporter.logException(error);
        }
	}
	
	/**
	 * Cancels and clears nuanceRecognizer; clearing it stops the level polling and lets stop()
	 * fall through to the platform recognizer.
	 */
	private void cancelNuanceRecognition() {
		
		try {
    		if (nuanceRecognizer != null) {
    			
                nuanceRecognizer.cancel();
                nuanceRecognizer = null;
            }
    	}
		catch(Exception error) {
			crash.reporting.CrashReporter.logException(error);
        }
	}
	
	/* helper classes */
	
	private class AudioLevelSmoother {
				
		/**
		 * These extreme starting values make the first sample become both min and max.
		 */
		private float minLevel = 9999;
		private float maxLevel = -9999;
		
		protected float smooth(float value) {
			
			this.minLevel = Math.min(value,this.minLevel);
			this.maxLevel = Math.max(value,this.maxLevel);

			// The floor is raised to 40% of the loudest level. E.g. samples 5 then 20: min 5, max
			// 20, floor raised to 8, scale 12, so 20 gives 1.0 normalized and about 1.0 output. A
			// later 2 gives -0.5 normalized and 0.7 output, below the usual 0.8 to 1.0. While
			// every sample is 0 or below, 40% of max is not below max, scale is not positive and
			// the output stays at 0.8.
			this.minLevel = Math.max(this.maxLevel*0.4f,this.minLevel);

			float scale = this.maxLevel-this.minLevel;
			float delta = value-this.minLevel; 

			float normalized = 0;

			if (scale > 0) {
				normalized = delta/scale;
			}

			return 0.80f+0.19999999f*normalized;
		}
	}
}
