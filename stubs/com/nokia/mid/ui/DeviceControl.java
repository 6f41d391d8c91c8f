package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The
 * phone's vibrator and lights are a device that MicroEmulator does not have:
 * this keeps what was last asked of them and does nothing else.
 */
public class DeviceControl {
	private static int vibraFrequency;
	private static long vibraDuration;
	private static int lightsLevel;

	public static void startVibra(int frequency, long duration) {
		vibraFrequency = frequency;
		vibraDuration = duration;
	}

	public static void setLights(int num, int level) {
		lightsLevel = level;
	}
}
