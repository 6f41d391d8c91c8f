import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Represents a mobile game engine. The engine splits up the game into scenes.
 * Each scene is a single GameScreen instance, of which only one is active at
 * a time.
 */
public abstract class GameEngine implements Runnable {
	/**
	 * Stores the index of the currently active scene.
	 */
	protected byte sceneIndex;

	/**
	 * The scenes managed by this engine.
	 * 
	 * @see GameScreen
	 */
	protected GameScreen[] scenes;

	/**
	 * The canvas the game is drawn on.
	 */
	private GameCanvas canvas;

	/**
	 * Provides the Renderer methods to scenes for drawing.
	 * 
	 * @see Renderer
	 */
	private Renderer painter;
	
	/**
	 * Shared random number generator, created on first use.
	 */
	private static Random random;

	/**
	 * If the game loop execution takes less milliseconds than this, a
	 * delay will be added.
	 */
	private int frameDelay = 40;

	/**
	 * Stores the midlet instance.
	 */
	private MIDlet midlet;

	/**
	 * Indicates that the game was stopped.
	 */
	protected boolean stopped;

	/**
	 * Indicates that the game is currently paused.
	 */
	protected boolean paused;

	/**
	 * Constructs a new game engine. Subclasses extend GameEngine.
	 * 
	 * @param midlet
	 *            the game midlet.
	 * @param renderBufferSize
	 *            buffer size for the renderer.
	 * @param soundBufferSize
	 *            buffer size for the sound manager.
	 */
	public GameEngine(MIDlet midlet, short renderBufferSize, short soundBufferSize) {
		this.midlet = midlet;
		painter = new Renderer(renderBufferSize);
		canvas = new GameCanvas(this);
		new SoundManager(soundBufferSize);
	}

	/**
	 * Starts the engine and canvas threads and shows the canvas.
	 */
	public void start() {
		// Two threads: this one updates and the canvas one repaints. The synchronized methods
		// below make update, paint, key events and hide/show take turns on this engine's monitor.
		new Thread(this).start();
		new Thread(canvas).start();
		Display.getDisplay(midlet).setCurrent(canvas);
	}

	/**
	 * Synchronized so a scene is never hidden while an update or paint runs.
	 */
	protected synchronized void hideScene() {
		scenes[sceneIndex].hide();
	}
	
	protected synchronized void showScene() {
		scenes[sceneIndex].resume();
	}
	
	/**
	 * Renders the current scenes graphics to the renderer instance.
	 */
	protected synchronized void renderScene() {
		scenes[sceneIndex].paint(painter);
	}

	/**
	 * Propagates key event to current scene.
	 * 
	 * @param keyCode
	 *            code of key released.
	 */
	protected synchronized void releaseKey(int keyCode) {
		scenes[sceneIndex].keyReleased(keyCode);
	}

	/**
	 * Propagates key event to current scene.
	 * 
	 * @param keyCode
	 *            code of key pressed.
	 */
	protected synchronized void pressKey(int keyCode) {
		scenes[sceneIndex].keyPressed(keyCode);
	}

	/**
	 * Updates the current scene by propagating the update call.
	 */
	protected synchronized void updateScene() {
		scenes[sceneIndex].update();
	}

	/**
	 * Sets the minimum duration of one main loop iteration.
	 * 
	 * @param frameDelay
	 *            the delay value in ms
	 */
	public void setFrameDelay(int frameDelay) {
		this.frameDelay = frameDelay;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		/*
		 * Main loop updating the scene logic and the sound manager.
		 * Repainting is done in the GameCanvas class.
		 */
		while (!stopped) {
			// Fixed frame pacing. With frameDelay 60 and an update taking 15 ms, the loop sleeps
			// 45 ms. An overrun gets no sleep, and the next frame starts at once.
			long start = System.currentTimeMillis();

			// unless the game is paused
			if (!paused) {
				// call update on the current scene
				updateScene();

				// Called only while not paused, after the scene update.
				SoundManager.flashLights();
			}

			// calculate how much time took the execution
			long duration = System.currentTimeMillis() - start;

			try {
				// wait for the rest of the frame
				if (duration < frameDelay) {
					Thread.sleep(frameDelay - duration);
				}
			}
			catch (Exception e) {
			}
		}

		// inform the application manager that this MIDlet has been destroyed
		midlet.notifyDestroyed();
	}

	/**
	 * Returns the game canvas.
	 * 
	 * @return the canvas
	 */
	public GameCanvas getCanvas() {
		return canvas;
	}

	/**
	 * Returns the Renderer instance used to draw on the canvas. Scenes will get
	 * a reference to this renderer in their paint method.
	 * 
	 * @return the Renderer instance used for drawing.
	 */
	public Renderer getPainter() {
		return painter;
	}

	/**
	 * Returns the currently active scene index.
	 * 
	 * @return the current scene index.
	 */
	public int getSceneIndex() {
		return sceneIndex;
	}

	/**
	 * Returns a random number.
	 * 
	 * @param range,
	 *            upper bound of the result (exclusive)
	 * @return random number between 0 and range - 1
	 */
	public static int randomInt(int range) {
		int value = 0;
		if (random == null) {
			// Created on first use and seeded from the clock.
			random = new Random(System.currentTimeMillis());
		}
		do {
			// value falls in 0..range with 0 rejected, then shifts down by one. For range 3,
			// values 1..3 give 0..2. range must be at least 1: with 0, % 1 is always 0 and the
			// loop never ends.
			value = Math.abs(random.nextInt()) % (range + 1);
		} while (value == 0);
		return value - 1;
	}

	/**
	 * Stops this game by instructing the main loop to exit.
	 */
	public void stop() {
		this.stopped = true;
	}
}
