/**
 * Holds what the scenes share: the game under way (table, balls, score), the
 * start level chosen, the saved high score, the bitmap font's glyphs and the
 * ball's fixed-point trigonometry. Angles are degrees << 10 (0 right, 90 up),
 * speeds and distances pixels << 10.
 */
public class GameData {
	/**
	 * The characters of the bitmap font on image 2, in the order of the strip.
	 */
	static char[] fontCharset = ("abcdefghijklmnopqrstuvwxyz"
			+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 !',./:[]^_").toCharArray();

	/**
	 * The horizontal advance of each glyph in pixels.
	 */
	static byte[] fontAdvances = new byte[fontCharset.length];

	static {
		for (int i = 0; i < fontAdvances.length; i++) {
			// Every glyph advances the same 9 pixels, so a width is 9 per character; RulesTest
			// counts on five glyphs fitting in 45.
			fontAdvances[i] = 9;
		}
	}

	/**
	 * The record store keeping the high score: record 1 the name, record 2
	 * the score.
	 */
	private static final String STORE = "HighScore";

	/**
	 * Static, so every GameData instance shares one level and one score, and newGame on any of
	 * them zeroes the score for all.
	 */
	private static int level;
	private static int score;
	private byte balls;
	private int startLevel;
	private String highScoreName = "aaa";
	private int highScore;

	/**
	 * Reads the saved high score, or saves the default one on a first run.
	 */
	public GameData() {
		if (RecordStoreHelper.storeExists(STORE)) {
			highScoreName = new String(RecordStoreHelper.readRecord(STORE, 1));
			// Record 2 has to hold decimal digits, or parseInt throws NumberFormatException and no
			// GameData is made.
			highScore = Integer.parseInt(new String(RecordStoreHelper.readRecord(STORE, 2)));
		} else {
			RecordStoreHelper.createStore(STORE);
			// A fresh record store numbers records from 1, so these two adds give the ids 1 and 2
			// that the reads above expect.
			RecordStoreHelper.addRecord(STORE, highScoreName.getBytes());
			RecordStoreHelper.addRecord(STORE, "0".getBytes());
		}
	}

	/**
	 * Starts a new game with the given number of balls and no score.
	 */
	public void newGame(int n) {
		balls = (byte) n;
		score = 0;
	}

	public static void setLevel(int n) {
		level = n;
	}

	public static int getLevel() {
		return level;
	}

	public byte getBalls() {
		return balls;
	}

	public void setBalls(byte n) {
		balls = n;
	}

	public static int getScore() {
		return score;
	}

	public static void addScore(int n) {
		score += n;
	}

	/**
	 * @return true when the game that just ended beats the saved high score.
	 */
	public boolean isNewHighScore() {
		// Strictly greater: equalling the saved score does not replace its holder.
		return score > highScore;
	}

	/**
	 * @return the name of the high score's holder.
	 */
	public String getHighScoreName() {
		return highScoreName;
	}

	/**
	 * @return the high score.
	 */
	public int getHighScore() {
		return highScore;
	}

	/**
	 * Keeps the given name with this game's score as the new high score.
	 */
	public void saveHighScoreName(String name) {
		highScoreName = name;
		highScore = score;
		RecordStoreHelper.writeRecord(STORE, 1, name.getBytes());
		RecordStoreHelper.writeRecord(STORE, 2, String.valueOf(score).getBytes());
	}

	public int getStartLevel() {
		return startLevel;
	}

	public void setStartLevel(int n) {
		startLevel = n;
	}

	/**
	 * @return the sine of angle a, << 10.
	 */
	public int sin(int a) {
		// Adding 0.5 before floor rounds to the nearest step: sin(30 << 10) is 0.5 * 1024 = 512.
		return (int) Math.floor(Math.sin(Math.toRadians(a / 1024.0)) * 1024 + 0.5);
	}

	/**
	 * @return the cosine of angle a, << 10.
	 */
	public int cos(int a) {
		return sin(a + (90 << 10));
	}

	/**
	 * Adds the push ds at angle da to the velocity (speed, angle).
	 * 
	 * @return the new {speed, angle}, the angle in [0, 360 << 10).
	 */
	public int[] rotate(int speed, int angle, int ds, int da) {
		int x = speed * cos(angle) + ds * cos(da);
		int y = speed * sin(angle) + ds * sin(da);
		// x and y are << 20, so the root is << 20 and dividing by 1024 brings it back to << 10;
		// speeds near 2048 pixels would overflow the int products.
		int newSpeed = (int) (Math.sqrt((double) x * x + (double) y * y) / 1024);
		// CLDC has no atan: find the angle in the first quadrant by bisection,
		// rounded to the nearest step
		int low = 0, high = 90 << 10;
		while (low < high) {
			int mid = (low + high) / 2;
			double r = Math.toRadians((mid + 0.5) / 1024);
			// Compares tan(mid + half a step) with |y| / |x| without dividing, so x = 0 needs no
			// special case and gives 90 << 10.
			if (Math.sin(r) * Math.abs(x) < Math.cos(r) * Math.abs(y)) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		// then mirror it into the quadrant of (x, y)
		if (x < 0) {
			// The x mirror comes first: 45 degrees with both x and y negative turns into 135, then
			// into 225.
			low = (180 << 10) - low;
		}
		if (y < 0) {
			low = (360 << 10) - low;
		}
		// When y is negative and the bisection gave 0, the mirror gives 360 << 10, which the
		// modulo turns back into 0.
		return new int[] {newSpeed, low % (360 << 10)};
	}
}
