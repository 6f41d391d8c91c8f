/*
 * Checks how each kind of block on table 0 reacts to the ball, by block type number: the points it
 * scores, whether it becomes solid, drawable or active, and what changes after some frames. Each
 * test boots a fresh phone and starts table 0 through Phone.play, pauses the engine and hides the
 * ball. It then calls Block.trigger directly with a four-slot corner array and moves time on only
 * by calling the game scene's update, so the frame counts in the assertions are exact.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The blocks of table 0 as the ball meets them: the engine is held still and
 * the test hands the ball's corner tiles to Block.trigger and steps the frames.
 */
public class BlockTest {
	private Object game;

	@Before
	public void holdAGameStill() {
		// Boots with no records, so every test starts from the same table and a zero score.
		game = Phone.play(0);
		// The flag is set while holding the engine's monitor, the same lock the tests take
		// whenever they change game state from the test thread.
		synchronized (Phone.engine) {
			Phone.set(Phone.engine, "paused", Boolean.TRUE);
		}
		// a hidden ball neither moves nor triggers blocks
		Phone.call(game, "setBallShown", Boolean.FALSE);
	}

	/**
	 * Keeps the game's blocks array order, so get(0) is the first block of that type on the table.
	 */
	private List<Object> blocks(int type) {
		List<Object> found = new ArrayList<Object>();
		for (Object block : (Object[]) Phone.get(game, "blocks")) {
			if (((Number) Phone.get(block, "type")).intValue() == type) {
				found.add(block);
			}
		}
		return found;
	}

	private static int id(Object block) {
		return ((Integer) Phone.get(block, "id")).intValue();
	}

	private static boolean is(Object block, String flag) {
		return ((Boolean) Phone.get(block, flag)).booleanValue();
	}

	/** Triggers the block with the ball's four corner tiles, returns the points scored. */
	private int trigger(Object block, int... corners) {
		int score = score();
		// The corner array goes over as one argument; a slot holding the block's id puts that
		// corner on the block, and the other slots hold 0.
		Phone.call(block, "trigger", game, corners);
		return score() - score;
	}

	private static int score() {
		return ((Integer) Phone.call(Phone.game("GameData"), "getScore")).intValue();
	}

	private void frames(int n) {
		// Each update is one frame, and with the engine paused nothing else moves the game on.
		for (int i = 0; i < n; i++) {
			Phone.call(game, "update");
		}
	}

	private int speed() {
		return ((Integer) Phone.get(game, "speed")).intValue();
	}

	@Test
	public void theHoleReturnsTheBallAndRestoresTheBreakAways() {
		Object breakAway = blocks(2).get(0), hole = blocks(6).get(0);
		// A break-away scores 30 once and is then gone, neither solid nor drawn, so a second touch
		// scores nothing.
		assertEquals(30, trigger(breakAway, id(breakAway), 0, 0, 0));
		assertFalse(is(breakAway, "solid") || is(breakAway, "drawable"));
		assertEquals(0, trigger(breakAway, id(breakAway), 0, 0, 0));
		// one corner over the hole is not enough
		Phone.call(game, "setBallShown", Boolean.TRUE);
		assertEquals(0, trigger(hole, 0, id(hole), 0, 0));
		// Two corners over the hole score 40 and take the ball; eight frames later it is back in
		// play at x = 9 << 10, pixel 9, and the break-away is restored.
		assertEquals(40, trigger(hole, 0, id(hole), id(hole), 0));
		assertFalse(is(game, "ballShown"));
		frames(8);
		assertTrue(is(game, "ballShown"));
		assertEquals(9 << 10, ((Integer) Phone.get(game, "ballX")).intValue());
		assertTrue(is(breakAway, "solid") && is(breakAway, "drawable"));
	}

	@Test
	public void litTargetsRestoreTheGate() {
		Object gate = blocks(10).get(0);
		List<Object> targets = blocks(3);
		// Hitting the gate scores 30 and opens it; one lit target scores 10 but leaves the gate
		// open.
		assertEquals(30, trigger(gate, 0, 0, id(gate), 0));
		assertEquals(10, trigger(targets.get(0), id(targets.get(0)), 0, 0, 0));
		frames(8);
		assertFalse(is(gate, "solid"));
		assertTrue(is(targets.get(0), "active"));
		for (int i = 1; i < targets.size(); i++) {
			trigger(targets.get(i), id(targets.get(i)), 0, 0, 0);
		}
		int score = score();
		// With every target lit, the next eight frames pay a 100-point bonus, close the gate and
		// put out all the targets.
		frames(8);
		assertEquals(100, score() - score);
		assertTrue(is(gate, "solid") && is(gate, "drawable"));
		for (Object target : targets) {
			assertFalse(is(target, "active"));
		}
	}

	@Test
	public void togglesFlipOnceAWhile() {
		Object toggle = blocks(4).get(0);
		// The first touch scores 15 and switches the toggle on; a touch right after scores 0, and
		// only after 16 frames does a touch score again and switch it back off.
		assertEquals(15, trigger(toggle, id(toggle), 0, 0, 0));
		assertTrue(is(toggle, "active"));
		assertEquals(0, trigger(toggle, id(toggle), 0, 0, 0));
		frames(16);
		assertEquals(15, trigger(toggle, id(toggle), 0, 0, 0));
		assertFalse(is(toggle, "active"));
	}

	@Test
	public void kickersKickFromTheirOwnSide() {
		Object left = blocks(7).get(0), bumper = blocks(8).get(0), right = blocks(9).get(0);
		Phone.call(game, "setSpeed", Integer.valueOf(0));
		// At rest, each kicker ignores its id in the other kicker's slot: the left one kicks only
		// from the fourth slot and the right one only from the third, each for 10 points and a
		// speed of 3 << 10 to 6 << 10.
		assertEquals(0, trigger(left, 0, 0, id(left), 0));
		assertEquals(0, trigger(right, 0, 0, 0, id(right)));
		assertEquals(0, speed());
		assertEquals(10, trigger(left, 0, 0, 0, id(left)));
		assertTrue(speed() >= 3 << 10 && speed() <= 6 << 10);
		assertEquals(10, trigger(right, 0, 0, id(right), 0));
		Phone.call(game, "setSpeed", Integer.valueOf(0));
		// The bumper kicks from the second slot, for 5 points.
		assertEquals(5, trigger(bumper, 0, id(bumper), 0, 0));
		assertTrue(speed() >= 3 << 10);
	}

	@Test
	public void theLaneGateClosesBehindTheBall() {
		Object laneGate = blocks(11).get(0);
		trigger(laneGate, id(laneGate), 0, 0, 0);
		// The lane gate stays open for seven frames and closes on the eighth; a new round opens it
		// and hides it again.
		frames(7);
		assertFalse(is(laneGate, "solid"));
		frames(1);
		assertTrue(is(laneGate, "solid") && is(laneGate, "drawable"));
		Phone.call(game, "startRound");
		assertFalse(is(laneGate, "solid") || is(laneGate, "drawable"));
	}

	@Test
	public void aRisingFlipperPushesTheBallUp() {
		Phone.call(game, "setSpeed", Integer.valueOf(0));
		// Puts the resting ball at pixel (54, 154), where the left flipper rises into it; the left
		// key moves the ball up and points it at 90 << 10, straight up.
		Phone.call(game, "setX", Integer.valueOf(54 << 10));
		Phone.call(game, "setY", Integer.valueOf(154 << 10));
		Phone.call(Phone.get(game, "leftFlipper"), "handleKeyPressed", Integer.valueOf(Phone.LEFT), Phone.get(game, "grid"), game);
		assertTrue(((Integer) Phone.get(game, "ballY")).intValue() < 154 << 10);
		assertTrue(speed() > 0);
		assertEquals(90 << 10, ((Integer) Phone.get(game, "angle")).intValue());
	}
}
