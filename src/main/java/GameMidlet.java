/*
 * Builds and starts a single SceneManager on the first startApp call; the static flag stops later
 * calls from starting another.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	private static boolean started;

	public void startApp() {
		if (!started) {
			// start the game engine only once
			new SceneManager(this, (byte) 0, (short) 50, (short) 7).start();
			started = true;
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
