package com.privelio.itranslate.app.widgets;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import com.privelio.itranslate.app.api.ApiClient;
import com.privelio.itranslate.app.model.Dialect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import retrofit.client.Response;

/**
 * Owns one MediaPlayer. After release() both the player and the controller are null, so the
 * instance must not be used again.
 */
public class TextToSpeechPlayer {
	
	private MediaPlayer mediaPlayer;
	private PlaybackController controller;
	private PlaybackSource source;
	private PlaybackCallback callback;
	private Context context;
	private Activity activity;
	
	public static enum PlaybackSource {
		NONE,
		ISPEECH,
		NUANCE,
		ITRANSLATE
	}
	
	public abstract interface PlaybackCallback {
		public void onPrepared();
		public void onError(String error);
		public void onCompleted();
	}

	public TextToSpeechPlayer(Context context, Activity activity) {
		
		this.context = context;
		this.activity = activity;
		
		controller = new PlaybackController();
		mediaPlayer = new MediaPlayer();

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				
				/* notify callback */
				if (callback != null) {
					callback.onPrepared();
				}
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				
				/* notify callback */
            	if (callback != null) {
            		callback.onCompleted();
            	}
            	
            	// Reset returns the player to the idle state that setDataSource requires for the
            	// next file.
            	TextToSpeechPlayer.this.mediaPlayer.stop();
            	TextToSpeechPlayer.this.mediaPlayer.reset();
			}
		});

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				
				/* notify callback */
            	if (callback != null) {
            		// Errors reach the client as "0".
            		callback.onError("0");
            	}
            	
            	// Handled here, so MediaPlayer does not also invoke the completion listener, whose
            	// stop() is invalid in the error state; reset returns the player to idle.
            	mediaPlayer.reset();
				return true;
			}
		});
	}
	
	public void setCallback(PlaybackCallback callback) {
		
		this.callback = callback;
	}
	
	public void play(String text, Dialect dialect, PlaybackSource source) {
		
		/* set current source for playback */
		this.source = source;

		/* start playback controller */
		controller.playSpeech(text, dialect);
	}
	
	public void stop() {
		
		try {
			controller.stopPlayback();
		}
		catch(Exception error) {
			timber.log.Timber.e(error);
		}
	}
	
	public void release() {
		
		try {
			if (controller != null) {
				controller.releasePlayer();
			}
		}
		catch(Exception error) {
			timber.log.Timber.e(error);
		}
	}
	
	private class PlaybackController {
		
		// Counts stops; a download that began before the latest stop is not played.
		private int stops;
		
		private void stopPlayback() {
			
			stops++;
			try {
				if (mediaPlayer.isPlaying()) {
		    		mediaPlayer.stop();
		    		mediaPlayer.reset();
				}
	        }
	    	catch(Exception error) {
	    		timber.log.Timber.e(error);
	    	}
		}
		
		private void releasePlayer() {
			
			try {
				if (controller != null) {

					stopPlayback();
					controller = null;
				}
	        	
	        	if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
	        	
	        	mediaPlayer.release();
	        	mediaPlayer = null;
	        }
	    	catch(Exception error) {
	    		timber.log.Timber.e(error);
	    	}
		}
		
		private void playSpeech(String text, final Dialect dialect) {
			
			stopPlayback();
			final int request = stops;
			
			// Dialects without TTS return silently, with no callback.
			if (!dialect.ttsAvailable()) {
	            return;
			}
			
			String gender = dialect.getGender(context);
        	// The stored speed is a percentage, so 80 becomes 0.8.
        	double speed = dialect.language.getTTSSpeed(context) / 100.0;
        	
        	String key = "";
    		try {
    			String appId = new String(AppConstants.encodedKey, "UTF-8");
    			// The reversed value only feeds the cache hash below; changing the stored key
    			// makes every cached file unreachable.
    			key = new StringBuilder(appId).reverse().toString();
    		} 
    		catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			timber.log.Timber.e(e);
    		}
        	
    		/* hash the text-to-speech request to create a cache file name */
    		String hash = AppUtils.md5Hash(text + dialect.key + gender + speed + key).toLowerCase();
    		// The file name is the MD5 of the request hash, so any change to text, dialect, gender,
    		// speed or key gives a new cache file.
    		final String path = AppUtils.md5Hash(hash) + ".mp3";
    		File file = new File(context.getCacheDir(), path);
    		
    		// Cached files are never refreshed; an existing file is played as is.
    		if (file.exists()) {
    			/* the speech audio was already downloaded; the audio file can be played directly */
        		playFromCache(path);
    		}
    		else {
    			/* download the speech audio file and save the data to cache for future requests */
    			ApiClient.getInstance(context).speak(text, dialect, gender, speed, hash, new ApiClient.SpeechCallback() {
    				
    				@Override
    				public void onSuccess(Response response) {
    					
    					try {
							// Read or save failures reach the callback as an error.
							byte[] audioBytes = readStream(response.getBody().in());
							saveToCache(path, audioBytes);
							// After a stop or a newer phrase the audio stays cached, unplayed.
							if (request == stops) {
								playFromCache(path);
							}
						} 
    					catch (IOException e) {
    						e.printStackTrace();
    						if (callback != null) {
    							callback.onError(e.toString());
    						}
    					}
    				}
    				
    				@Override
    				public void onError(String errorMessage) {
    					
    					/* speech could not be loaded, notify callback */
    					if (callback != null) {
    						callback.onError(errorMessage);
    					}
    				}
    			});
    		}
		}
	}
	

	/**
	 * Overwrites any file of the same name in the app cache directory.
	 */
	private void saveToCache(String name, byte[] bytes) throws IOException {
		
		File file = new File(context.getCacheDir(), name);
		try (FileOutputStream outputStream = new FileOutputStream(file)) {
		    outputStream.write(bytes);
		}
		catch (IOException e) {
		    // A partial file would later be played as the cached audio.
		    file.delete();
		    throw e;
		}
	}
	
	private void playFromCache(String name) {
		
		try{
			File file = new File(context.getCacheDir(), name);
		    
		    // Stop and reset first, because setDataSource only works on an idle player.
		    if (mediaPlayer.isPlaying()) {
		    	mediaPlayer.stop();
		    	mediaPlayer.reset();
		    }
		    
		    FileInputStream inputStream = new FileInputStream(file);
		    mediaPlayer.setDataSource(inputStream.getFD());
		    inputStream.close();
		    // prepare() blocks until the file is ready to play.
		    mediaPlayer.prepare();
		    mediaPlayer.start();
		} 
		catch(Exception e) {
		    e.printStackTrace();
		    // A failed setDataSource or prepare leaves the player out of idle.
		    mediaPlayer.reset();
		    if (callback != null) {
		    	callback.onError(e.toString());
		    }
		}
	}
	
	/**
	 * Reads until end of stream in 1 KB chunks.
	 */
	private byte[] readStream(InputStream inputStream) throws IOException {
		
		ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
		int length;
		byte[] chunk = new byte[1024];

		while((length = inputStream.read(chunk)) != -1) {
		    outputBytes.write(chunk, 0, length);
		}

		return outputBytes.toByteArray();
	}
}
