/*
 * Represents one placed piece of a pinball table. The constructor stamps the piece's shape into a
 * shared grid, writing its id into every cell it covers, so that Game can map a grid cell back to
 * the block. Flippers (types 0 and 1) rewrite their grid cells when a key is pressed or released,
 * and can push the ball as they do. Game calls trigger when the ball touches a block, and each
 * type applies its own score, sound, speed or visibility effect. update counts down the delayed
 * effects. The static shape tables must be filled by loadShapes before any Block is constructed.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

public class Block
{
	// Fields
	private byte type;
	/**
	 * x and y are the block's top-left grid cell. id is the byte written into the grid cells the
	 * block covers.
	 */
	private int x, y, id;
	private boolean active, drawable, solid;
	/**
	 * Countdowns that update decrements once per call, acting when each reaches zero. trigger only
	 * restarts the toggle and trigger timers once they are back at zero, so repeated contact does
	 * not re-fire early.
	 */
	private int toggleTimer, restoreTimer, triggerTimer, stateTimer;
	/**
	 * 0 is rest and 1 is a raised flipper. Only extend and retract change it.
	 */
	private byte state;
	/**
	 * Shape masks indexed [type][column][row], where true marks an occupied cell. They are shared
	 * by every block, so type must be 0..13.
	 */
	private static boolean[][][] shapes = new boolean[14][][];
	private static int[] shapeWidths = new int[14];
	private static int[] shapeHeights = new int[14];
	
	// Constructor
	public Block(byte type, int x, int y, int id, byte[][] b)
	{
		this.type = type;
		this.x = x;
		this.y = y;
		this.id = id;
		// Copies the shape into the grid at offset (x, y). The grid is indexed [column][row], the
		// same way Game reads it.
		for(int i = 0; i < shapeWidths[type]; i++)
			for(int j = 0; j < shapeHeights[type]; j++)
				if(shapes[type][i][j])
					b[i + x][j + y] = (byte) id;
		drawable = true;
		// Types 0, 1, 2 and 7-10 start solid. Type 11 starts hidden and passable. Other types keep
		// solid false, so the ball passes through them but still triggers them.
		switch(type)
		{
		case 0:
		case 1:
		case 2:
		case 7:
		case 8:
		case 9:
		case 10:
			solid = true;
			break;
		case 11:
			solid = false;
			drawable = false;
			break;
		}
	}

	// Load shapes
	public static void loadShapes()
	{
		try
		{
			for(int n = 0; n < 14; n++)
			{
				// Each shape is read as a width short, a height short, then width*height booleans
				// column by column. Any exception stops the loop and leaves later shapes unset.
				DataInputStream input = RecordStoreHelper.openResourceStream("" + n);
				shapeWidths[n] = input.readShort();
				shapeHeights[n] = input.readShort();
				shapes[n] = new boolean[shapeWidths[n]][shapeHeights[n]];
				for(int i = 0; i < shapeWidths[n]; i++)
					for(int j = 0; j < shapeHeights[n]; j++)
						shapes[n][i][j] = input.readBoolean();
			}
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}
	}
	
	// Solid or not?
	public boolean isSolid(int x, int y)
	{
		// The cell coordinates are ignored; solidity applies to the whole block.
		if(solid)
			return true;
		return false;
	}
	
	// Gets type
	public byte getType()
	{
		return type;
	}
	
	// Draws the Block
	public void draw(Renderer r, int sy)
	{
		if(drawable)
		{
			// The cases fall through on purpose. A raised flipper draws its image flipped
			// vertically, 6 pixels higher. Active types 3-5 use image 15+type; everything else
			// uses 6+type. For example, an active type 4 draws image 19 and an inactive one draws
			// image 10.
			switch(type)
			{
			case 0:
			case 1:
				if(state == 1)
				{
					r.drawImageTransformed(6 + type, x, y - sy - 6, DirectGraphics.FLIP_VERTICAL);
					break;
				}
			case 3:
			case 4:
			case 5:
				if(active)
				{
					r.drawImage(15 + type, x, y - sy);
					break;
				}
			default:
				r.drawImage(6 + type, x, y - sy);
			}
		}
	}
	
	public void handleKeyPressed(int keyCode, byte[][] b, Game g)
	{
		switch(type)
		{
		case 0:
			// The left flipper raises on KEY_NUM4, KEY_NUM2, -3 or -1. The right one raises on
			// KEY_NUM6, KEY_NUM2, -4 or -1, so the shared keys raise both. Checking state 0 keeps
			// a held key from re-running extend.
			if(state == 0)
				if(keyCode == -3 || keyCode == Canvas.KEY_NUM4 || keyCode == -1 || keyCode == Canvas.KEY_NUM2)
					extend(0, b, g);
			break;
		case 1:
			if(state == 0)
				if(keyCode == -4 || keyCode == Canvas.KEY_NUM6 || keyCode == -1 || keyCode == Canvas.KEY_NUM2)
					extend(1, b, g);
			break;
		}
	}

	public void handleKeyReleased(int keyCode, byte[][] b, Game g)
	{
		switch(type)
		{
		case 0:
			// Any released key lowers a raised flipper. startRound relies on this by passing key
			// code 0.
			if(state == 1)
				retract(0, b, g);
			break;
		case 1:
			if(state == 1)
				retract(1, b, g);
			break;
		}
	}
	
	/**
	 * Clears the resting cells, then writes the shape mirrored top to bottom with its rows
	 * starting 6 above y, matching the flipped image. While the ball overlaps shape 12 (left) or
	 * 13 (right), the ball is lifted one cell at a time and then pushed that many units at 90
	 * degrees. For example, two lifts give moveBall(2 << 10, 90 << 10).
	 */
	private void extend(int n, byte[][] b, Game g)
	{
		// Erase
		for(int i = 0; i < shapeWidths[n]; i++)
			for(int j = 0; j < shapeHeights[n]; j++)
				if(shapes[n][i][j])
					b[i + x][j + y] = 0;
		// Draw
		for(int i = 0; i < shapeWidths[n]; i++)
			for(int j = 0; j < shapeHeights[n]; j++)
				if(shapes[n][i][shapeHeights[n] - 1 - j])
					b[i + x][j + y - 6] = (byte) id;
		// Collide
		int delta = 0;
		while(collides(g.getX(), g.getY(), (n == 0) ? 12 : 13))
		{
			delta++;
			g.setY(g.getY() - (1 << 10));
		}
		if(delta != 0)
			g.moveBall(delta << 10, 90 << 10);
		// change state
		state = 1;
	}
	
	/**
	 * Reverses extend, erasing the raised cells and restamping the resting shape. The ball is not
	 * moved.
	 */
	private void retract(int n, byte[][] b, Game g)
	{
		// Erase
		for(int i = 0; i < shapeWidths[n]; i++)
			for(int j = 0; j < shapeHeights[n]; j++)
				if(shapes[n][i][shapeHeights[n] - 1 - j])
					b[i + x][j + y - 6] = 0;
		// Draw
		for(int i = 0; i < shapeWidths[n]; i++)
			for(int j = 0; j < shapeHeights[n]; j++)
				if(shapes[n][i][j])
					b[i + x][j + y] = (byte) id;
		// change state
		state = 0;
	}
	
	// Updates the block
	public void update(Game g, Block[] b)
	{
		if(toggleTimer > 0)
			toggleTimer--;
		if(restoreTimer > 0)
		{
			restoreTimer--;
			// Restores a type 11 block 8 updates after trigger started the countdown.
			if(restoreTimer == 0)
			{
				solid = true;
				drawable = true;
			}
		}
		if(triggerTimer > 0)
		{
			triggerTimer--;
			if(triggerTimer == 0)
			{
				// A type 3 target's expiry completes the set only if every type 3 block is active;
				// otherwise the method returns here. On completion, type 10 blocks reappear, every
				// target resets and 100 points are added.
				for(int i = 0; i < b.length; i++)
				{
					if(b[i].getType() == 3 && !b[i].isActive())
						return;
				}
				for(int i = 0; i < b.length; i++)
				{
					if(b[i].getType() == 10)
					{
						b[i].setSolid(true);
						b[i].setDrawable(true);
					}
					if(b[i].getType() == 3)
						b[i].setActive(false);
				}
				GameData.addScore(100);
			}
		}
		if(stateTimer > 0)
		{
			stateTimer--;
			if(stateTimer == 0)
			{
				// After the type 6 block has held the ball for 8 updates, the ball reappears at
				// cell (9, 24) with speed 0, and all type 2 blocks are restored.
				g.setX(9 << 10);
				g.setY(24 << 10);
				g.setSpeed(0);
				g.setBallShown(true);
				for(int i = 0; i < b.length; i++)
					if(b[i].getType() == 2)
					{
						b[i].setSolid(true);
						b[i].setDrawable(true);
					}
			}
		}
	}
	
	// Trigger
	public void trigger(Game g, int[] corners)
	{
		// corners holds the grid values at the ball's top-left, top-right, bottom-right and
		// bottom-left probe cells, in that order.
		switch(type)
		{
		case 2:
		case 10:
			if(solid)
			{
				solid = false;
				drawable = false;
				GameData.addScore(30);
				SoundManager.playSound(1, false);
			}
			break;
		case 3:
			if(triggerTimer == 0)
			{
				active = true;
				triggerTimer = 8;
				GameData.addScore(10);
				SoundManager.playSound(4, false);
			}
			break;
		case 4:
		case 5:
			if(toggleTimer == 0)
			{
				active = !active;
				toggleTimer = 16;
				GameData.addScore(15);
				SoundManager.playSound(5, false);
			}
			break;
		case 6:
			// Captures the ball only when at least two of the four corners lie on this block.
			int n = 0;
			for(int i = 0; i < corners.length; i++)
				if(corners[i] == id)
					n++;
			if(n > 1)
			{
				stateTimer = 8;
				g.setBallShown(false);
				GameData.addScore(40);
				SoundManager.playSound(6, false);
			}
			break;
		case 7:
			// Types 7 and 9 fire only when the bottom-left or bottom-right corner respectively is
			// on them; type 8 fires on any corner. Each sets speed to 3 plus randomInt(4) units in
			// 10-bit fixed point.
			if(corners[3] == id)
			{
				g.setSpeed((3 + SceneManager.randomInt(4)) << 10);
				GameData.addScore(10);
				SoundManager.playSound(2, false);
				SoundManager.vibrate();
			}
			break;
		case 8:
			g.setSpeed((3 + SceneManager.randomInt(4)) << 10);
			GameData.addScore(5);
			SoundManager.playSound(2, false);
			SoundManager.vibrate();
			break;
		case 9:
			if(corners[2] == id)
			{
				g.setSpeed((3 + SceneManager.randomInt(4)) << 10);
				GameData.addScore(10);
				SoundManager.playSound(2, false);
				SoundManager.vibrate();
			}
			break;
		case 11:
			if(!drawable)
				restoreTimer = 8;
			break;
		}
	}
	
	private boolean collides(int x, int y, int n)
	{
		// Converts the ball's fixed-point position into cell offsets within the raised shape; the
		// +6 matches the rows drawn 6 above y. Only the two lower probes, 2 cells down and 2 cells
		// to each side, are filled.
		int cx = (x >> 10) - this.x;
		int cy = (y >> 10) - this.y + 6;
		int d = 2;
		boolean[] collisions = new boolean[4];
		collisions[2] = inBounds(cx + d, cy + d, 0, 0, shapeWidths[n], shapeHeights[n]) ? shapes[n][cx + d][cy + d] : false;
		collisions[3] = inBounds(cx - d, cy + d, 0, 0, shapeWidths[n], shapeHeights[n]) ? shapes[n][cx - d][cy + d] : false;
		for(int i = 0; i < collisions.length; i++)
			if(collisions[i])
				return true;
		return false;
	}
	
	private boolean inBounds(int x, int y, int bx, int by, int width, int height)
	{
		// Both limits are exclusive, so with width 5 only x values 1 to 4 pass.
		if(x > bx && x < bx + width && y > by && y < by + height)
			return true;
		return false;
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	public void setSolid(boolean solid)
	{
		this.solid = solid;
	}
	
	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	public void setDrawable(boolean drawable)
	{
		this.drawable = drawable;
	}
}
