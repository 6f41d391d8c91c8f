package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia Sound API's Sound, which no registry serves. The
 * phone's tone player is a device that MicroEmulator does not have: this keeps
 * the sound's data and whether it is playing, and how often, and plays nothing.
 */
public class Sound {
	public static final int FORMAT_TONE = 1;

	private byte[] data;
	private int loops;
	private boolean playing;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		this.data = data;
	}

	/** loops: how often to play, 0 for ever. */
	public void play(int loops) {
		this.loops = loops;
		playing = true;
	}

	public void stop() {
		playing = false;
	}
}
