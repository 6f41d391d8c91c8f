/*
 * Runs the pinball scene through phases: 0 is loading (16 updates), 1 shows "Ready" for 32
 * updates, 2 is play, and 3 is game over for 32 updates before the scene switches. Ball position,
 * angle in degrees and speed are 10-bit fixed point, where 1 << 10 is one grid cell or one degree.
 * During play, each update adds gravity and then moves the ball in substeps of at most one cell.
 * Each substep probes four corner cells, bounces off solid ones and triggers any blocks touched,
 * after which every block is updated. Grid cells hold 0 for empty, 1 for wall, or n for blocks[n -
 * 2].
 */
import java.io.DataInputStream;

/**
 * The game Scene
 * @see GameScreen
 */
public class Game implements GameScreen
{
	// Fields
	private SceneManager host;
	private GameData session;
	private BitmapFont font;
	private byte phase;
	private int timer;
	private int ballX, ballY, angle, speed;
	private boolean ballShown;
	private byte[][] grid;
	/**
	 * Filled by checkCorners in top-left, top-right, bottom-right, bottom-left order, then read by
	 * bounce, checkBlocks and Block.trigger.
	 */
	private int[] cornerTiles = new int[4];
	private boolean[] cornerHits = new boolean[4];
	private Block[] blocks;
	private Block leftFlipper, rightFlipper;
	
	// Begin
	public Game(SceneManager sceneManager, GameData gameData)
	{
		host = sceneManager;
		session = gameData;
	}
	
	public void start()
	{
		// Load stuff
		SoundManager.stopAll();
		switch(host.getMode())
		{
		case 0:
			font = new BitmapFont((short) 2, GameData.fontAdvances, (byte) 11, GameData.fontCharset);
			session.newGame(3);
			GameData.setLevel(session.getStartLevel());
			setPhase((byte) 0);
			// Overrides the 32 set by setPhase, so loading waits 16 updates.
			timer = 16;
			break;
		case 2:
			host.setMode((byte) 0);
			break;
		}
	}
	
	private void startRound()
	{
		// Hidden type 11 blocks are reset at the start of every round.
		for(int i = 0; i < blocks.length; i++)
			if(blocks[i].getType() == 11)
			{
			blocks[i].setSolid(false);
			blocks[i].setDrawable(false);
			}
		ballX = 121 << 10;
		ballY = 133 << 10;
		// Launches from cell (121, 133) at 85 degrees with a speed of 11 plus randomInt(3) units.
		speed = (11 + SceneManager.randomInt(3)) << 10;
		angle = 85 << 10;
		ballShown = true;
		// A dummy key release lowers any raised flipper, so its grid cells are back in the resting
		// shape.
		leftFlipper.handleKeyReleased(0, grid, this);
		rightFlipper.handleKeyReleased(0, grid, this);
		setPhase((byte) 1);
	}
	
	private void setPhase(byte phase)
	{
		this.phase = phase;
		timer = 32;
	}
	
	private void loadLevel(int n)
	{
		try
		{
			DataInputStream input = RecordStoreHelper.openResourceStream("/" + n);
			// The level resource holds two size shorts and one boolean per cell (true is a wall),
			// then a block count and, per block, its type plus one, x and y. Block ids start at 2
			// so that 0 and 1 keep meaning empty and wall. Read errors are ignored, which can
			// leave grid or blocks unset.
			grid = new byte[input.readShort()][input.readShort()];
			for(int y = 0; y < grid.length; y++)
				for(int x = 0; x < grid[y].length; x++)
					if(input.readBoolean())
						grid[y][x] = 1;
					else
						grid[y][x] = 0;
			Block.loadShapes();
			blocks = new Block[input.readShort()];
			for(int i = 0; i < blocks.length; i++)
			{
				blocks[i] = new Block((byte) (input.readShort() - 1), input.readShort() , input.readShort(), i + 2, grid);
				if(blocks[i].getType() == 0)
					leftFlipper = blocks[i];
				if(blocks[i].getType() == 1)
					rightFlipper = blocks[i];
			}
			input.close();
		}
		catch(Exception e)
		{
		}
	}

	public void pause()
	{}

	public void resume()
	{}

	public void hide()
	{
		host.setMode((byte) 1);
		host.switchScene((byte) 6);
	}
	
	public void update()
	{
		switch(phase)
		{
		case 0:
			if(timer > 0)
			{
				timer--;
				if(timer == 0)
				{
					// startRound sets phase 1 again, which restarts the 32-update ready timer
					// after loading.
					setPhase((byte) 1);
					loadLevel(session.getLevel());
					startRound();
				}
			}
			break;
		case 1:
			if(timer > 0)
			{
				timer--;
				if(timer == 0)
				{
					setPhase((byte) 2);
					SoundManager.vibrate();
				}
			}
			break;
		case 2:
			if(ballShown)
			{
				applyGravity();
				advance();
			}
			for(int i = 0; i < blocks.length; i++)
				if(blocks[i] != null)
					blocks[i].update(this, blocks);
			// grid[0].length is the row count. The ball is lost once its row minus 2 passes it; a
			// spare ball starts a new round, and otherwise the game ends.
			if((ballY >> 10) - 2 > grid[0].length)
				if(session.getBalls() > 1)
				{
					session.setBalls((byte) (session.getBalls() - 1));
					startRound();
				}
				else
					setPhase((byte) 3);
			break;
		case 3:
			if(timer > 0)
			{
				timer--;
				if(timer == 0)
				{
					if(session.isNewHighScore())
						host.switchScene((byte) 9);
					else
						host.switchScene((byte) 1);
				}
			}
			break;
		}
	}

	public void keyReleased(int keyCode)
	{
		switch(phase)
		{
		case 2:
			rightFlipper.handleKeyReleased(keyCode, grid, this);
			leftFlipper.handleKeyReleased(keyCode, grid, this);
			break;
		}
	}

	public void keyPressed(int keyCode)
	{
		switch(phase)
		{
		case 2:
			switch(keyCode)
			{
			// These keys leave play, but both flippers still receive the key afterwards.
			case -7:
				host.setMode((byte) 1);
				host.switchScene((byte) 6);
				break;
			case -6:
				host.setMode((byte) 1);
				host.switchScene((byte) 1);
				break;
			}
			rightFlipper.handleKeyPressed(keyCode, grid, this);
			leftFlipper.handleKeyPressed(keyCode, grid, this);
			break;
		}
	}

	private void normalizeAngle()
	{
		// Brings the angle into the range 0 to 360 << 10.
		while(angle >= 360 << 10)
			angle -= 360 << 10;
		while(angle < 0)
			angle += 360 << 10;
	}

	public void moveBall(int push, int pushAngle)
	{
		// Adopts the speed and angle from the two values that session.rotate returns for the
		// current motion plus the push.
		int[] a = session.rotate(speed, angle, push, pushAngle);
		speed = a[0];
		angle = a[1];
	}
	
	private void applyGravity()
	{
		// Gravity is 0x20000 >> 10 = 128, which is 1/8 of a unit, applied toward 270 degrees every
		// update.
		moveBall(0x20000 >> 10, 270 << 10);
	}

	private void advance()
	{
		int n = speed;
		// Moves at most one cell per step so the ball cannot jump over a one-cell wall. For
		// example, speed 2.5 units becomes steps of 1, 1 and 0.5.
		while(n > (1 << 10))
		{
			step(1 << 10);
			n -= (1 << 10);
		}
		step(n);
	}
	
	private void step(int n)
	{
		int ax = offsetX(ballX, n, angle);
		int ay = offsetY(ballY, n, angle);
		// On contact the angle is reflected first, then the ball moves from its old position along
		// the new angle without a second check, keeping 80% of its speed. Blocks are checked after
		// every step either way.
		if(checkCorners(ax, ay))
		{
			bounce();
			ballX = offsetX(ballX, n, angle);
			ballY = offsetY(ballY, n, angle);
			speed = (speed * 80) / 100;
		}
		else
		{
			ballX = ax;
			ballY = ay;
		}
		checkBlocks();
	}
	
	private void bounce()
	{
		// Hits on two corners of one side reflect like a wall: a left-side hit at 135 degrees
		// gives 180 - 135 = 45. An angle not heading into that side is set straight away from it.
		// A single corner reflects across a diagonal: a bottom-right hit at 300 gives 90 - 300 =
		// -210, which stays unnormalized until the next bounce.
		normalizeAngle();
		if(cornerHits[0] & cornerHits[3])	// top-left and bottom-left collide
			if((angle > (90 << 10) && angle < (270 << 10)))
				angle = (180 << 10) - angle;
			else
				angle = 0 << 10;
		else if(cornerHits[1] & cornerHits[2])	// top-right and bottom-right collide
			if((angle >= (0 << 10) && angle < (90 << 10)) || (angle > (270 << 10) && angle < (360 << 10)))
				angle = (180 << 10) - angle;
			else
				angle = 180 << 10;
		else if(cornerHits[0] & cornerHits[1])	// top-left and top-right collide
			if(angle > (0 << 10) && angle < (180 << 10))
				angle = (360 << 10) - angle;
			else
				angle = 270 << 10;
		else if(cornerHits[2] & cornerHits[3])	// bottom-left and bottom-right collide
			if(angle > (180 << 10) && angle < (360 << 10))
				angle = (360 << 10) - angle;
			else
				angle = 90 << 10;
		else if(cornerHits[2])	// bottom-right collide
			if((angle >= (0 << 10) && angle < (45 << 10)) || (angle > (225 << 10) && angle < (360 << 10)))
				angle = (90 << 10) - angle;
			else
				angle = 135 << 10;
		else if(cornerHits[0])	// top-left collide
			if(angle > (45 << 10) && angle < (225 << 10))
				angle = (90 << 10) - angle;
			else
				angle = 315 << 10;
		else if(cornerHits[1])	// top-right collide
			if((angle >= (0 << 10) && angle < (135 << 10)) || (angle > (315 << 10) && angle < (360 << 10)))
				angle = (270 << 10) - angle;
			else
				angle = 225 << 10;
		else if(cornerHits[3])	// bottom-left collide
			if(angle > (135 << 10) && angle < (315 << 10))
				angle = (270 << 10) - angle;
			else
				angle = 45 << 10;
	}
	
	private void checkBlocks()
	{
		// Each distinct block id among the corners triggers once per step, at its last occurrence.
		// Values 0 and 1 are not blocks.
		for(int i = 0; i < cornerTiles.length; i++)
		{
			boolean dontCheck = false;
			for(int j = i + 1; j < cornerTiles.length; j++)
				if(cornerTiles[i] == cornerTiles[j])
				{
					dontCheck = true;
					break;
				}
			if(!dontCheck && cornerTiles[i] > 1)
				blocks[cornerTiles[i] - 2].trigger(this, cornerTiles);
		}
	}
	
	private boolean isSolidAt(int x, int y)
	{
		if(grid[x][y] == 0)
			return false;
		if(grid[x][y] == 1)
			return true;
		return blocks[grid[x][y] - 2].isSolid(x, y);
	}
	
	private int offsetX(int x, int dist, int a)
	{
		return x + ((dist * session.cos(a)) / (1 << 10));
	}
	
	private int offsetY(int y, int dist, int a)
	{
		return y - ((dist * session.sin(a)) / (1 << 10));
	}
	
	private void drawBoard(Renderer r)
	{
		// Scrolls so that the ball's image top sits 85 pixels down the view. The scroll is clamped
		// between 0 and the board image height minus 128.
		int y = (ballY >> 10) - (r.getImageHeight(3) / 2);
		int x = (ballX >> 10) - (r.getImageWidth(3) / 2);
		int sy = y - 85;
		sy = sy < 0 ? 0 : sy;
		sy = sy > r.getImageHeight(4 + session.getLevel()) - 128 ? r.getImageHeight(4 + session.getLevel()) - 128 : sy;
		r.drawImage(4 + session.getLevel(), 0, 0 - sy);
		for(int i = 0; i < blocks.length; i++)
			if(blocks[i] != null)
				blocks[i].draw(r, sy);
		if(ballShown)
			r.drawImage(3, x, y - sy);
		String s = "" + GameData.getScore();
		// Pads the score to 8 digits, so 4520 becomes "00004520".
		while(s.length() < 8)
			s = "0" + s;
		font.drawTextAligned(r, 128 - 2, 128 - font.getLineHeight(), s, (byte) 2);
	}
	
	public void paint(Renderer r)
	{
		switch(phase)
		{
		case 0:
			font.drawTextAligned(r, 64, 64 - font.getLineHeight(), "Loading...", (byte) 1);
			break;
		case 1:
			drawBoard(r);
			font.drawTextAligned(r, 64, 64 - font.getLineHeight(), "Ball : " + session.getBalls(), (byte) 1);
			font.drawTextAligned(r, 64, 64 + 2, "Ready !", (byte) 1);
			break;
		case 2:
			drawBoard(r);
			break;
		case 3:
			drawBoard(r);
			font.drawTextAligned(r, 64, 64 - font.getLineHeight(), "Game Over", (byte) 1);
			break;
		}
	}
	
	public void setSpeed(int n)
	{
		speed = n;
	}
	
	private boolean checkCorners(int x, int y)
	{
		int cx = x >> 10;
		int cy = y >> 10;
		int d = 2;
		// Keep the corner square inside the grid
		cx = cx - d < 0 ? d : cx;
		cy = cy - d < 0 ? d : cy;
		cx = cx + d >= grid.length ? grid.length - (d + 1) : cx;
		cy = cy + d >= grid[0].length ? grid[0].length - (d + 1) : cy;
		// Get square data
		cornerTiles[0] = grid[cx - d][cy - d];
		cornerTiles[1] = grid[cx + d][cy - d];
		cornerTiles[2] = grid[cx + d][cy + d];
		cornerTiles[3] = grid[cx - d][cy + d];
		// Does the square collide at all?
		cornerHits[0] = isSolidAt(cx - d, cy - d);
		cornerHits[1] = isSolidAt(cx + d, cy - d);
		cornerHits[2] = isSolidAt(cx + d, cy + d);
		cornerHits[3] = isSolidAt(cx - d, cy + d);
		for(int i = 0; i < cornerHits.length; i++)
			if(cornerHits[i])
				return true;
		return false;
	}
	
	public int getX()
	{
		return ballX;
	}
	
	public void setX(int n)
	{
		ballX = n;
	}
	
	public int getY()
	{
		return ballY;
	}
	
	public void setY(int n)
	{
		ballY = n;
	}
	
	public void setBallShown(boolean value)
	{
		ballShown = value;
	}
}
