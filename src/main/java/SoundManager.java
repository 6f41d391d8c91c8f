/*
 * Plays sound effects and drives vibration and lights through static state. Sound and vibration
 * switches persist in the "GameEffect" record store, as record 1 for sound and record 2 for
 * vibration. The constructor allocates the sound slots and loads the settings, so it must run
 * before any sound call. Sounds are loaded on first use from one packed resource.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;

public class SoundManager
{
	// Fields
	private static boolean sfxEnabled = true, vibrationEnabled = true, lightsEnabled = true;
	private static Sound[] sounds;
	private static int currentSound;

	// Construct
	protected SoundManager(short size)
	{
		sounds = new Sound[size];
		loadSettings();
	}
	
	// Load sounds
	public static void loadSound(int n)
	{
		try
		{
			DataInputStream input = RecordStoreHelper.openResourceStream("/sound.dat");
			// The resource holds a count, then count + 1 offsets, then the data; sound n spans
			// p[n] to p[n + 1]. For example, offsets 0, 40 and 90 make sound 1 fifty bytes long
			// after skipping 40.
			int[] p = new int[input.readInt() + 1];
			for(int i = 0; i < p.length; i++)
				p[i] = input.readInt();
			byte[] sound = new byte[p[n + 1] - p[n]];
			input.skip(p[n]);
			input.read(sound);
			sounds[n] = new Sound(sound, Sound.FORMAT_TONE);
			sounds[n].init(sound, Sound.FORMAT_TONE);
			input.close();
		}
		catch(Exception err)
		{
		}
	}
	
	// Plays a sound
	public static void playSound(int n, boolean loop)
	{
		if(sfxEnabled)
		{
			try
			{
				// Load or playback failures are silently ignored.
				if(sounds[n] == null)
					loadSound(n);
				if(loop)
					sounds[n].play(0);
				else
					sounds[n].play(1);
				currentSound = n;
			}
			catch(Exception err)
			{
			}
		}
	}
	// Stops a sound
	public static void stopSound(int n)
	{
		// Stops the sound only if it is the most recently played one.
		if(currentSound == n && sounds[n] != null)
			sounds[n].stop();
	}
	// Stops all sounds
	public static void stopAll()
	{
		for(int i = 0; i < sounds.length; i++)
			if(sounds[currentSound] != null)
				sounds[currentSound].stop();
	}
	// Vibrates the phone
	public static void vibrate()
	{
		if(vibrationEnabled)
		{
			try
			{
				DeviceControl.startVibra(100, 200);
			}
			catch(Exception err)
			{}
		}
	}
	// Flashes the lights
	public static void flashLights()
	{
		if(lightsEnabled)
			DeviceControl.setLights(0, 100);
	}
	
	// Loads settings
	private static void loadSettings()
	{
		if(RecordStoreHelper.storeExists("GameEffect"))
		{
			// Each setting is a one-byte record where nonzero means on. A first run creates the
			// store with both settings on.
			byte[] isSound = RecordStoreHelper.readRecord("GameEffect", 1);
			byte[] isVibra = RecordStoreHelper.readRecord("GameEffect", 2);
			setSfxEnabled(isSound[0] != 0);
			setVibrationEnabled(isVibra[0] != 0);
		}
		else
		{
			RecordStoreHelper.createStore("GameEffect");
			RecordStoreHelper.addRecord("GameEffect", new byte[] {1});
			RecordStoreHelper.addRecord("GameEffect", new byte[] {1});
		}
	}
	
	// Getters and setters
	public static boolean isSfxEnabled()
	{
		return sfxEnabled;
	}
	public static void setSfxEnabled(boolean e)
	{
		// The value is saved before the field is updated. Turning effects off stops the last sound
		// played.
		RecordStoreHelper.writeRecord("GameEffect", 1, new byte[] {(byte) (e ? 1 : 0)});
		sfxEnabled = e;
		if(!e)
			stopSound(currentSound);
	}
	public static boolean isVibrationEnabled()
	{
		return vibrationEnabled;
	}
	public static void setVibrationEnabled(boolean e)
	{
		RecordStoreHelper.writeRecord("GameEffect", 2, new byte[] {(byte) (e ? 1 : 0)});
		vibrationEnabled = e;
	}
}
