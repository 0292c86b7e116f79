/*
 * Lazily builds one shared 44.1 kHz mono 16-bit recorder and one streaming player, sized from
 * platform minimum buffer sizes computed once at class load. The recorder gets noise suppression,
 * echo cancellation and gain control attached when first built. Callers use the frame and play
 * buffer sizes to size their own arrays.
 */
package org.garvovia.fon.audio2;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

public class AudioDevices {
	private static AudioRecord recorder;
	private static AudioTrack player;
	private static int audioSource;
	private static final int minRecordBuffer;

	private static final int frameSize; // half of recorder.getMinBufferSize; short are 16bit, byte is 8 bit
	private static final int playBufferSize;

	static {
		// The voice communication source is used on API levels above GINGERBREAD_MR1, and voice
		// recognition below that.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
		} else {
			audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
		}
		minRecordBuffer = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// Counts samples, not bytes: a 3584-byte minimum buffer gives 1792 16-bit samples per
		// read.
		frameSize = minRecordBuffer / 2;
		playBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
	}

	public static AudioRecord getRecorder() {
		if (recorder == null) {
			// The internal buffer holds ten minimum buffers, so a late read does not lose audio at
			// once.
			recorder = new AudioRecord(audioSource, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minRecordBuffer * 10);
			// Effects bind to this recorder's session id, so they must follow its creation; the
			// null check makes this run once.
			enableAudioEffects();
		}
		return recorder;
	}

	public static AudioTrack getPlayer() {
		if (player == null) {
			// A ten-minimum-buffer streaming track lets incoming network bytes queue ahead of
			// playback.
			player = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, playBufferSize*10, AudioTrack.MODE_STREAM);
		}
		return player;
	}
	
	public static int getFrameSize() {
		return frameSize;
	}
	
	public static int getPlayBufferSize() {
		return playBufferSize;
	}

	private static void enableAudioEffects() {
		int id = recorder.getAudioSessionId();
		// Effects are tried only above JELLY_BEAN, and each is enabled only when isAvailable
		// reports it.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
			if (android.media.audiofx.NoiseSuppressor.isAvailable()) {
				android.media.audiofx.NoiseSuppressor ns = android.media.audiofx.NoiseSuppressor.create(id);
				ns.setEnabled(true);
			}
			if (android.media.audiofx.AcousticEchoCanceler.isAvailable()) {
				android.media.audiofx.AcousticEchoCanceler aec = android.media.audiofx.AcousticEchoCanceler.create(id);
				aec.setEnabled(true);
			}
			if (android.media.audiofx.AutomaticGainControl.isAvailable()) {
				android.media.audiofx.AutomaticGainControl agc = android.media.audiofx.AutomaticGainControl.create(id);
				agc.setEnabled(true);
			}
		}
		
	}
}
