/*
 * Three stream kinds as plain constants with no fields or methods.
 */
package sns.arcMediaPro.proInterface.buffer;

public enum StreamType {
	AUDIO_STREAM,
	SUBTITLE_STREAM,
	UNKNOWN_STREAM
}
