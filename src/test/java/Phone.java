import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots GameMidlet in MicroEmulator in-process, as the host runs it, presses
 * the phone's keys and reads the game's objects, which live in MicroEmulator's
 * MIDlet class loader, by reflection.
 */
class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** The phone's record stores are kept in files below this folder. */
	private static final File HOME = new File("target/phone").getAbsoluteFile();

	static {
		// Set before any boot, so that MicroEmulator's file record stores end up below HOME and
		// not in the real home folder.
		System.setProperty("user.home", HOME.getPath());
	}

	/** The scene manager of the MIDlet started last. */
	static Object engine;

	/** Starts the game on a phone with no records. */
	static void boot() {
		// Removing the record store files makes the game take its first-run path and save the
		// default high score again.
		delete(HOME);
		restart();
	}

	/** Starts the game again, keeping the record stores. */
	static void restart() {
		if (engine != null) {
			MIDlet midlet = (MIDlet) get(engine, "midlet");
			call(engine, "stop");
			// Waits until the old MIDlet is gone, or display() could still hand back its canvas.
			waitFor("the game to end", () -> MIDletBridge.getMIDletContext(midlet) == null);
		}
		// "--rms file" keeps the record stores on disk, which is what lets restart keep the high
		// score and settings.
		Headless.main(new String[] {"--quiet", "--rms", "file", "--appclasspath", "target/classes", "GameMidlet"});
		waitFor("the canvas", () -> display() != null && display().getCurrent() != null);
		engine = get(display().getCurrent(), "engine");
	}

	/** Starts a game on the given table and waits until the ball is in play. */
	static Object play(int table) {
		boot();
		waitForScene(0);
		press(FIRE);
		waitForScene(1);
		press(FIRE);
		waitForScene(7);
		if (table == 1) {
			press(RIGHT);
			// The colour shows that the preview has really switched to table 1 before the game
			// starts.
			if (pixel(20, 30) != 0x28326E) {
				throw new AssertionError("no preview of table 1");
			}
		}
		press(FIRE);
		return inPlay();
	}

	/** Waits until the game scene shows and its ball is in play. */
	static Object inPlay() {
		waitForScene(8);
		Object game = scene();
		// Phase 2 is the ball in play.
		waitFor("play", () -> phase(game) == 2);
		return game;
	}

	static int phase(Object game) {
		return ((Number) get(game, "phase")).intValue();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	static DisplayAccess display() {
		// This is null until a MIDlet is running.
		return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and lets go each key in turn, and waits until the game has had them. */
	static void press(int... keys) {
		for (int key : keys) {
			display().keyPressed(key);
			display().keyReleased(key);
		}
		settle();
	}

	static void hold(int key) {
		display().keyPressed(key);
		settle();
	}

	static void letGo(int key) {
		display().keyReleased(key);
		settle();
	}

	/** Waits until the display's events queued so far are handled. */
	private static void settle() {
		// An array, so that the lambda can set the flag.
		boolean[] done = {false};
		// The runnable runs on the display's event thread after the events that are already
		// queued, so once it sets done the earlier keys have been handled.
		display().getDisplay().callSerially(() -> done[0] = true);
		waitFor("the keys to be handled", () -> done[0]);
	}

	/** Paints the scene as the canvas does, and returns the colour at (x, y) of the 128x128 game area. */
	static int pixel(int x, int y) {
		Object canvas = display().getCurrent();
		Image image = Image.createImage(((Canvas) canvas).getWidth(), ((Canvas) canvas).getHeight());
		// on the display's event thread, so that its own painting can't take the renderer midway
		display().getDisplay().callSerially(() -> call(canvas, "paint", image.getGraphics()));
		settle();
		int[] rgb = new int[1];
		// The offsets move game-area coordinates to canvas coordinates; masking drops the alpha
		// byte.
		image.getRGB(rgb, 0, 1, x + (Integer) get(canvas, "offsetX"), y + (Integer) get(canvas, "offsetY"), 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	static int sceneIndex() {
		return ((Number) get(engine, "sceneIndex")).intValue();
	}

	static Object scene() {
		return Array.get(get(engine, "scenes"), sceneIndex());
	}

	/** Waits until the game shows the scene. */
	static void waitForScene(int index) {
		waitFor("scene " + index, () -> sceneIndex() == index && scene() != null);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits, with a generous timeout, until the condition holds. */
	static void waitFor(String what, Condition condition) {
		long end = System.currentTimeMillis() + 60000;
		try {
			while (!condition.holds()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Rethrown as it is, so that a timeout keeps its message instead of being wrapped
			// again.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A class of the game, as the MIDlet's class loader holds it. */
	static Class<?> game(String name) {
		try {
			// Loaded through the MIDlet's own loader, so its statics are the running game's ones.
			return Class.forName(name, true, engine.getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Reads a field of an object, or a static field of a class. */
	static Object get(Object target, String name) {
		try {
			return field(target, name).get(target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls a method of an object, or a static method of a class, by its name. */
	static Object call(Object target, String name, Object... args) {
		for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				// Methods are matched by name and argument count only: the first match wins, and
				// boxed arguments are unboxed by invoke.
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					try {
						m.setAccessible(true);
						return m.invoke(target, args);
					} catch (Exception e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		throw new AssertionError("no method " + name);
	}

	private static Class<?> type(Object target) {
		return target instanceof Class ? (Class<?>) target : target.getClass();
	}

	private static Field field(Object target, String name) {
		for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name);
	}
}
