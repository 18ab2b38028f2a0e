package org.ispeech.error;

/**
 * Stand-in for the iSpeech SDK's refusal of an API key (see {@link org.ispeech.SpeechSynthesis}).
 */
public class InvalidApiKeyException extends Exception {
}
