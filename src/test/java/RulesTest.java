import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the game rests on: the ball's trigonometry, the high-score decision
 * and the wrapping of the menus' text.
 */
public class RulesTest {
	private final GameData data = new GameData();

	@Test
	public void sinAndCosTurnCounterclockwiseFromTheRight() {
		assertEquals(1024, data.cos(0));
		assertEquals(0, data.sin(0));
		assertEquals(1024, data.sin(90 << 10));
		// 30 degrees comes out as exactly 512 after rounding.
		assertEquals(512, data.sin(30 << 10));
		assertEquals(-1024, data.cos(180 << 10));
		assertEquals(-1024, data.sin(270 << 10));
	}

	@Test
	public void rotateAddsThePushToTheVelocity() {
		// gravity on a ball at rest
		assertArrayEquals(new int[] {128, 270 << 10}, data.rotate(0, 0, 128, 270 << 10));
		// a push against the motion slows it down
		assertArrayEquals(new int[] {1024, 0}, data.rotate(2048, 0, 1024, 180 << 10));
		// at right angles, in each quadrant
		assertArrayEquals(new int[] {1448, 45 << 10}, data.rotate(1024, 0, 1024, 90 << 10));
		assertArrayEquals(new int[] {1448, 135 << 10}, data.rotate(1024, 90 << 10, 1024, 180 << 10));
		assertArrayEquals(new int[] {1448, 225 << 10}, data.rotate(1024, 180 << 10, 1024, 270 << 10));
		assertArrayEquals(new int[] {1448, 315 << 10}, data.rotate(1024, 270 << 10, 1024, 360 << 10));
	}

	@Test
	public void onlyABetterScoreIsAHighScore() {
		data.newGame(3);
		// A score equal to the saved one is not yet a new high score.
		GameData.addScore(data.getHighScore());
		assertFalse(data.isNewHighScore());
		GameData.addScore(1);
		assertTrue(data.isNewHighScore());
		data.newGame(3);
		assertEquals(0, GameData.getScore());
		assertEquals(3, data.getBalls());
	}

	@Test
	public void wrapTextBreaksAtSpacesNewlinesAndLongWords() {
		// glyphs are 9 wide: five fit in 45
		BitmapFont font = new BitmapFont((short) 2, GameData.fontAdvances, (byte) 11, GameData.fontCharset);
		// The space stays on the first line, a newline becomes a space, and a word too long to fit
		// is cut after five glyphs.
		assertArrayEquals(new String[] {"aaa ", "bbb"}, font.wrapText("aaa bbb".toCharArray(), 45));
		assertArrayEquals(new String[] {"ab ", "cd"}, font.wrapText("ab\ncd".toCharArray(), 45));
		assertArrayEquals(new String[] {"abcde", "fgh"}, font.wrapText("abcdefgh".toCharArray(), 45));
	}
}
