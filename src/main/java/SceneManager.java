import javax.microedition.midlet.MIDlet;

/**
 * Manages multiple game scenes.
 * 
 * Scenes have only references to this instance and to a game data
 * instance.
 */
public class SceneManager extends GameEngine {
	/**
	 * Stores the game data instance.
	 */
	private GameData gameData;
	
	/**
	 * Stores the current scene switching mode: 1 keeps the old scene
	 * instance, 2 reuses the stored instance of the new scene.
	 */
	private byte mode = 0;

	/**
	 * Constructs a new scene manager instance.
	 * 
	 * @param midlet
	 *            the game midlet.
	 * @param startScene
	 *            the start scene index.
	 * @param renderBufferSize
	 *            buffer size for the renderer.
	 * @param soundBufferSize
	 *            buffer size for the sound manager.
	 */
	public SceneManager(MIDlet midlet, byte startScene, short renderBufferSize,
			short soundBufferSize) {
		super(midlet, renderBufferSize, soundBufferSize);
		this.gameData = new GameData();

		// one slot per scene index
		scenes = new GameScreen[10];
		// switch to start scene
		switchScene(startScene);
		// 60 ms replaces the engine's default of 40.
		setFrameDelay(60);
	}

	/**
	 * Switches to the specified scene index. The old scene is paused and,
	 * unless mode is 1, dereferenced. Unless mode is 2, a new instance of the
	 * new scene is created. The new scene is then started.
	 * 
	 * @param newScene
	 *            the scene index to switch to.
	 * @see GameScreen
	 */
	public synchronized void switchScene(byte newScene) {
		// pause the old scene
		if (scenes[sceneIndex] != null) {
			// The old scene is paused before the new one starts, so it can release its images
			// first.
			scenes[sceneIndex].pause();
		}

		// mode 1 keeps the old scene instance
		if (mode != 1) {
			// Mode 1 keeps the old instance so a later switch in mode 2 can resume it.
			scenes[sceneIndex] = null;
		}

		// change current scene index
		sceneIndex = newScene;

		// mode 2 reuses the stored scene instead of creating a new one
		if (mode != 2) {
			// In mode 2 the target slot must already hold an instance, since start is called on it
			// below. mode is not reset here and applies to every later switch until changed.
			switch (newScene) {
			case 0 :
			case 2 :
			case 1 :
			case 3 :
			case 4 :
			case 6 :
			case 7 :
			case 5 :
			case 9 :
				scenes[newScene] = new MenuScreen(this, gameData);
				break;
			case 8 :
				scenes[newScene] = new Game(this, gameData);
				break;
			}
		}
		// call start method (hooks)
		scenes[newScene].start();
	}
	
	public void setMode(byte mode) {
		this.mode  = mode;
	}
	
	public int getMode() {
		return this.mode;
	}

}
