/*
 * Plays the whole game as a player would, through Phone. Each test boots or restarts the MIDlet in
 * MicroEmulator, presses keys, waits for the scene index to change and reads scene fields such as
 * items, selected, phase and ballY by reflection. Scene numbers as used here: 0 title, 1 main
 * menu, 2 high score, 3 settings, 4 instructions, 5 about, 6 pause menu, 7 table selection, 8
 * game, 9 name entry. Game state changed from the test thread is changed under the engine's lock.
 * Record stores survive Phone.restart but not Phone.boot, and the high-score and settings tests
 * rely on that.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * One test for each thing the game offers a player, played on GameMidlet
 * booted in MicroEmulator.
 */
public class PlayTest {
	/**
	 * The lines or entries the current scene shows.
	 */
	private static String[] items() {
		return (String[]) Phone.get(Phone.scene(), "items");
	}

	private static int selected() {
		return ((Integer) Phone.get(Phone.scene(), "selected")).intValue();
	}

	/**
	 * Index 0 is the menu music in these tests; a sound that was never made counts as not playing.
	 */
	private static boolean playing(int sound) {
		Object[] sounds = (Object[]) Phone.get(Phone.game("SoundManager"), "sounds");
		return sounds[sound] != null && ((Boolean) Phone.get(sounds[sound], "playing")).booleanValue();
	}

	/**
	 * Ball positions are pixels << 10, so shifting right by 10 gives whole pixels.
	 */
	private static int ballY(Object game) {
		return ((Integer) Phone.get(game, "ballY")).intValue() >> 10;
	}

	/** Drains the ball in play. */
	private static void drain(Object game) {
		synchronized (Phone.engine) {
			// Pixel 1000 lies far below the 128-pixel game area, so the ball counts as drained.
			Phone.set(game, "ballY", Integer.valueOf(1000 << 10));
		}
	}

	@Test
	public void startShowsTheTitleThenTheMenu() {
		Phone.boot();
		Phone.waitForScene(0);
		// With no keys pressed, the title gives way to the menu by itself.
		Phone.waitForScene(1);

		// with the frames held, only a key leaves the title
		Phone.restart();
		Phone.waitForScene(0);
		// Pausing the engine keeps the title up, so the pixel check sees the logo and the menu can
		// only come from the key press.
		synchronized (Phone.engine) {
			Phone.set(Phone.engine, "paused", Boolean.TRUE);
		}
		assertEquals(0xC81E28, Phone.pixel(64, 64)); // the logo
		Phone.press(Phone.FIRE);
		Phone.waitForScene(1);
	}

	@Test
	public void mainMenuOpensEachItemAndExits() {
		Phone.boot();
		Phone.waitForScene(1);
		assertArrayEquals(new String[] {"new game", "high score", "settings", "instructions", "about"}, items());
		Phone.waitFor("the menu music", () -> playing(0));
		// The scene each menu item opens, in menu order; selection alternates between fire and the
		// left soft key so both select keys are checked, and the right soft key goes back.
		int[] scenes = {7, 2, 3, 4, 5};
		for (int i = 0; i < scenes.length; i++) {
			Phone.waitForScene(1);
			for (int j = 0; j < i; j++) {
				Phone.press(Phone.DOWN);
			}
			assertEquals(i, selected());
			Phone.press(i % 2 == 0 ? Phone.FIRE : Phone.LEFT_SOFT);
			Phone.waitForScene(scenes[i]);
			Phone.press(Phone.RIGHT_SOFT);
		}
		Phone.waitForScene(1);
		// Down then up returns to the first item; the right soft key on the main menu ends the
		// MIDlet, which shows in the engine's stopped flag.
		Phone.press(Phone.DOWN, Phone.UP);
		assertEquals(0, selected());
		Object engine = Phone.engine;
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the MIDlet to end", () -> (Boolean) Phone.get(engine, "stopped"));
	}

	@Test
	public void newGamePlaysTheChosenTable() {
		Object game = Phone.play(1);
		// Table 1 is level 1, and its grid rows are 224 wide, against 192 on table 0 below.
		assertEquals(1, ((Integer) Phone.call(Phone.get(game, "session"), "getLevel")).intValue());
		assertEquals(224, ((byte[][]) Phone.get(game, "grid"))[0].length);

		// The left soft key leaves the game for the menu, where down then fire opens table
		// selection; right then left comes back to table 0, and the right soft key cancels.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScene(1);
		Phone.press(Phone.DOWN, Phone.FIRE);
		Phone.waitForScene(7);
		Phone.press(Phone.RIGHT, Phone.LEFT, Phone.RIGHT_SOFT);
		Phone.waitForScene(1);
		Phone.press(Phone.FIRE);
		Phone.waitForScene(7);
		// This time fire starts table 0 as a fresh game scene.
		Phone.press(Phone.RIGHT, Phone.LEFT, Phone.FIRE);
		Object next = Phone.inPlay();
		assertEquals(192, ((byte[][]) Phone.get(next, "grid"))[0].length);
	}

	@Test
	public void playLaunchesTheBallAndEndsAfterTheLastOne() {
		Object game = Phone.play(0);
		Object session = Phone.get(game, "session");
		// the ball rises up the lane on the right, then gravity pulls it back
		int[] top = {ballY(game)};
		// Tracks the lowest y seen, which is the ball's highest point, until it passes above pixel
		// 100; the launch lane keeps it right of x = 115.
		Phone.waitFor("the ball to rise", () -> (top[0] = Math.min(top[0], ballY(game))) < 100);
		int x = ((Integer) Phone.get(game, "ballX")).intValue() >> 10;
		assertTrue(x > 115);
		// Falling means 20 pixels below the highest point seen.
		Phone.waitFor("the ball to fall", () -> (top[0] = Math.min(top[0], ballY(game))) < ballY(game) - 20);
		// the flippers rise while their key is held
		Object left = Phone.get(game, "leftFlipper"), right = Phone.get(game, "rightFlipper");
		Phone.hold(Phone.LEFT);
		// State 1 is raised; the left key raises only the left flipper and up raises both, each
		// dropping again on release.
		assertEquals(1, ((Number) Phone.get(left, "state")).intValue());
		assertEquals(0, ((Number) Phone.get(right, "state")).intValue());
		Phone.letGo(Phone.LEFT);
		assertEquals(0, ((Number) Phone.get(left, "state")).intValue());
		Phone.hold(Phone.UP);
		assertEquals(1, ((Number) Phone.get(left, "state")).intValue());
		assertEquals(1, ((Number) Phone.get(right, "state")).intValue());
		Phone.letGo(Phone.UP);
		// a drained ball starts the next round with one ball less
		drain(game);
		// The game starts with three balls and each drain takes one; a new round puts the ball
		// back at y = 133.
		Phone.waitFor("the next round", () -> ((Number) Phone.call(session, "getBalls")).intValue() == 2);
		assertEquals(133, ballY(game));
		drain(game);
		Phone.waitFor("the last round", () -> ((Number) Phone.call(session, "getBalls")).intValue() == 1);
		// The last drain waits for play to resume first; phase 3 is game over, after which the
		// game scene is left.
		Phone.waitFor("play", () -> Phone.phase(game) == 2);
		drain(game);
		Phone.waitFor("game over", () -> Phone.phase(game) == 3);
		Phone.waitFor("the end of the game", () -> Phone.sceneIndex() != 8);
	}

	@Test
	public void pauseAndResumeKeepTheGame() {
		Object game = Phone.play(0);
		Phone.press(Phone.RIGHT_SOFT);
		// The right soft key in play opens the pause menu, and pressing it again returns to the
		// same game object.
		Phone.waitForScene(6);
		assertArrayEquals(new String[] {"sound on", "vibration on", "back to title"}, items());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScene(8);
		assertSame(game, Phone.scene());
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScene(1);
		// After leaving a game, the main menu's first item is resume, and fire returns to that
		// game still in play.
		assertEquals("resume", items()[0]);
		Phone.press(Phone.FIRE);
		Phone.waitForScene(8);
		assertSame(game, Phone.scene());
		assertEquals(2, Phone.phase(game));
		// another window hides the canvas
		Displayable canvas = Phone.display().getCurrent();
		// Showing another displayable over the canvas pauses the game into scene 6.
		Phone.display().setCurrent(new Form("call"));
		Phone.waitForScene(6);
		Phone.display().setCurrent(canvas);
		// The third pause item, back to title, leads to the menu and its music, which stops once
		// another displayable hides the canvas.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitForScene(1);
		Phone.waitFor("the menu music", () -> playing(0));
		Phone.display().setCurrent(new Form("call"));
		Phone.waitFor("the music to stop", () -> !playing(0));
	}

	@Test
	public void aBetterScoreIsEnteredAndKept() {
		Object game = Phone.play(0);
		Object session = Phone.get(game, "session");
		synchronized (Phone.engine) {
			// One ball and 1234 points beat the score of 0 saved on the first run, so the drain
			// leads to name entry, which starts from the default name aaa.
			Phone.call(session, "setBalls", Byte.valueOf((byte) 1));
			Phone.call(Phone.game("GameData"), "addScore", Integer.valueOf(1234));
		}
		drain(game);
		Phone.waitForScene(9);
		assertEquals("aaa", items()[1]);
		// up goes back from a to z, down forward, left and right move the cursor
		Phone.press(Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.DOWN,
				Phone.LEFT, Phone.UP, Phone.LEFT_SOFT);
		// Traced: up turns the first a into z, right moves to the second letter and down makes it
		// b, three rights leave the cursor on the last letter and two downs make it c, then left
		// and up turn b back into a, giving zac; the left soft key saves it and shows the high
		// score.
		Phone.waitForScene(2);
		int score = ((Integer) Phone.call(Phone.game("GameData"), "getScore")).intValue();
		// The ball can score before it drains, hence at least 1234.
		assertTrue(score >= 1234);
		assertEquals("zac : " + score, items()[1]);

		// A restart keeps the record stores, so the high-score scene still shows the saved name
		// and score.
		Phone.restart();
		Phone.waitForScene(1);
		Phone.press(Phone.DOWN, Phone.FIRE);
		Phone.waitForScene(2);
		assertEquals("zac : " + score, items()[1]);
		// a game that does not beat it ends in the menu
		Phone.press(Phone.FIRE);
		Phone.waitForScene(1);
		// Up reaches new game, which starts from score 0; with one ball its drain cannot beat the
		// record, so the game ends in the menu.
		Phone.press(Phone.UP, Phone.FIRE);
		Phone.waitForScene(7);
		Phone.press(Phone.FIRE);
		Object next = Phone.inPlay();
		synchronized (Phone.engine) {
			Phone.call(Phone.get(next, "session"), "setBalls", Byte.valueOf((byte) 1));
		}
		drain(next);
		Phone.waitForScene(1);
	}

	@Test
	public void settingsAreKeptAcrossRestarts() {
		Phone.boot();
		Phone.waitForScene(1);
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitForScene(3);
		// DeviceControl as the MIDlet's class loader holds it, so its static fields are the ones
		// the game sets.
		Class<?> device = Phone.game("com.nokia.mid.ui.DeviceControl");
		// Fire turns sound off, down moves to vibration, and fire turns vibration off.
		Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
		assertEquals("vibration off", items()[1]);
		// Clearing the last duration first shows that turning vibration back on vibrates for 200
		// ms; the next fire turns it off again.
		Phone.set(device, "vibraDuration", Long.valueOf(0));
		Phone.press(Phone.FIRE);
		assertEquals(200L, Phone.get(device, "vibraDuration"));
		Phone.press(Phone.FIRE, Phone.RIGHT_SOFT);
		Phone.waitForScene(1);
		assertFalse(playing(0));
		// Two restarts in a row show both settings read back from the record stores.
		for (int i = 0; i < 2; i++) {
			Phone.restart();
			Phone.waitForScene(1);
			Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
			Phone.waitForScene(3);
			assertArrayEquals(new String[] {"sound off", "vibration off"}, items());
		}
		Phone.press(Phone.FIRE);
		// With sound back on, the menu music plays on return.
		assertEquals("sound on", items()[0]);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScene(1);
		Phone.waitFor("the menu music", () -> playing(0));
	}

	@Test
	public void instructionsAndAboutScrollAndGoBack() {
		Phone.boot();
		Phone.waitForScene(1);
		// Up on the first item stays there, so three downs reach instructions.
		Phone.press(Phone.UP, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitForScene(4);
		String[] lines = items();
		assertTrue(lines.length > 3);
		Object font = Phone.get(Phone.scene(), "font");
		for (int i = 0; i < lines.length; i++) {
			char[] line = lines[i].trim().toCharArray();
			// Each wrapped line, with its trailing space trimmed, must fit in 111 pixels of the
			// font's width.
			assertTrue(lines[i], ((Integer) Phone.call(font, "measureWidth", line, 0, line.length)).intValue() <= 111);
		}
		Phone.press(Phone.DOWN, Phone.DOWN);
		// Down and up move the scroll position one line each; fire goes back to the menu.
		assertEquals(2, selected());
		Phone.press(Phone.UP);
		assertEquals(1, selected());
		Phone.press(Phone.FIRE);
		Phone.waitForScene(1);
		// Four downs reach about; its right soft key goes back to the menu.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitForScene(5);
		assertEquals("Brightleaf ", items()[0]);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScene(1);
	}
}
