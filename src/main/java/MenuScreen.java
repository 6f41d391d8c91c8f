import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Canvas;

/**
 * Menu scenes: title, main menu, high score, settings, instructions, about,
 * pause, start level selection and high score entry.
 */
public class MenuScreen implements GameScreen {
	/**
	 * Stores the scene manager for scene switching.
	 */
	private SceneManager manager;

	/**
	 * Stores the game data instance.
	 */
	private GameData gameData;

	/**
	 * Stores the bitmap font instance.
	 */
	private BitmapFont font;

	/**
	 * Stores the update counter used for animation.
	 */
	private int tick = 0;

	/**
	 * Stores the list of menu items for this scene.
	 */
	private String [] items;

	/**
	 * Stores the index of the selected menu item, or the first visible row
	 * in list scenes.
	 */
	private int selected;

	private String leftLabel, rightLabel;
	/**
	 * boxX = (128 - 121) / 2 = 3. boxY is recomputed in start once the line height is known.
	 */
	private int contentWidth = 121, contentHeight = 42;
	private int boxX = (128-contentWidth)/2;
	private int boxY = 128-contentHeight;
	private int rowsPerPage;
	private int cursorPos;

	/**
	 * Constructs a new menu screen instance.
	 * 
	 * @param manager
	 *            the scene manager instance for scene switching.
	 */
	public MenuScreen(SceneManager manager, GameData gameData) {
		this.manager = manager;
		this.gameData = gameData;
	}

	/* (non-Javadoc)
	 * @see GameScreen#start()
	 */
	public void start() {
		font = new BitmapFont((short) 2, GameData.fontAdvances, 
				(byte) 11, GameData.fontCharset);
		// Puts the panel directly above the softkey row. With line height 11, boxY = 128 - 42 - 11
		// = 75.
		boxY = 128-contentHeight-font.getLineHeight();
		// 4 px of padding and 1 px between rows: (42 - 4) / (11 + 1) = 3 rows.
		rowsPerPage = (contentHeight-4) / (font.getLineHeight()+1);

		// items stays null for scene 0; its paint and key handling never read items.
		switch (manager.getSceneIndex()) {
		default :
			break;
		case 1 : // main menu
			// Mode 1 means a game instance is kept, so "resume" can return to it.
			if (manager.getMode() == 1) {
				items = new String [] {
						"resume", "new game", "high score", "settings", "instructions", "about"
				};
			} else {
				items = new String [] {
						"new game", "high score", "settings", "instructions", "about"
				};
			}
			// start music
			SoundManager.playSound(0, true);
			leftLabel = "select";
			rightLabel = "exit";
			break;
		case 2 : // high score
			items = new String [] {
					"high score", 
					gameData.getHighScoreName() + " : "+gameData.getHighScore()
			};
			leftLabel = "";
			rightLabel = "back";
			break;
		case 3 : // settings
			items = new String [] { 
					SoundManager.isSfxEnabled()?"sound on":"sound off", 
					SoundManager.isVibrationEnabled()?"vibration on":"vibration off"
			};
			leftLabel = "select";
			rightLabel = "confirm";
			break;
		case 4 : // instructions
			// Wraps to contentWidth - 10 = 111 px.
			items = font.wrapText(
					("Santa Claus, shoot the pinball and keep it going with the flippers! The game is over when you lose all balls."+
							"\n\n4/left: move left flipper"+
							"\n6/right: move right flipper"+
							"\n2/up: move both bars"+
							"\nleft softkey : main menu"+
							"\nright softkey : pause menu").toCharArray(), contentWidth-10);
			leftLabel = "";
			rightLabel = "back";
			break;
		case 5 : // about
			items = font.wrapText(
					("Brightleaf\n"+
							"X'mas Pinball Fever\n" +
							"v. 1.0.0\n" +
							"Program by Brightleaf\n" +
							"[c] Brightleaf 2004.\n" +
							"All Rights Reserved.").toCharArray(), contentWidth-10);
			leftLabel = "";
			rightLabel = "back";
			break;
		case 6 : // pause
			items = new String [] { 
					SoundManager.isSfxEnabled()?"sound on":"sound off", 
					SoundManager.isVibrationEnabled()?"vibration on":"vibration off",
					"back to title"
			};
			leftLabel = "select";
			rightLabel = "resume";
			break;
		case 7 : // start level selection
			// No list; the level is chosen with left/right and shown as images.
			items = new String [] { 

			};
			leftLabel = "select";
			rightLabel = "back";
			break;
		case 9 : // high score entry
			// No right label: rightLabel stays null and paint skips it.
			items = new String [] { "high score", gameData.getHighScoreName()};
			leftLabel = "confirm";
			break;
		}
	}

	/* (non-Javadoc)
	 * @see GameScreen#pause()
	 */
	public void pause() {
		// free up images in the renderer
		manager.getPainter().clearImages();
	}

	/* (non-Javadoc)
	 * @see GameScreen#update()
	 */
	public void update() {
		switch (manager.getSceneIndex()) {
		default :
			break;
		case 0 : // title
			// 33 updates; at the 60 ms frame delay that is about 2 seconds.
			if (++tick>32) {
				// switch to menu after a short delay
				manager.switchScene((byte) 1);
			}
			break;
		case 9 :
			tick++;
			break;
		}
	}

	public void keyReleased(int keyCode) {

	}

	/* (non-Javadoc)
	 * @see GameScreen#keyPressed(int)
	 */
	public void keyPressed(int keyCode) {
		switch (manager.getSceneIndex()) {
		default :
			switch (keyCode) {
			case -2 : // down
			case Canvas.KEY_NUM8 :
				// In list scenes selected is the first visible row, so this scrolls until the last
				// item is on top.
				if (selected < items.length-1) {
					selected++;
				}
				break;
			case -1 : // up
			case Canvas.KEY_NUM2 :
				if (selected > 0) {
					selected--;
				}
				break;
			case -6 : // left softkey
			case -5 : // fire
			case Canvas.KEY_NUM5 :
				selectItem();
				break;
			case -7 : // right softkey
				goBack();
				break;
			}
			break;
		case 0 :
			// switch to menu on key press
			manager.switchScene((byte) 1);
			break;
		case 9 :
			// items[1] holds the name being edited. Each letter change rebuilds the string from
			// this copy.
			char [] entry = items[1].toCharArray();
			switch (keyCode) {
			case -4 : // right
			case Canvas.KEY_NUM6 :
				if (cursorPos < entry.length-1) {
					cursorPos++;
				}
				break;
			case -3 : // left
			case Canvas.KEY_NUM4 :
				if (cursorPos > 0) {
					cursorPos--;
				}
				break;
			case -2 :
			case Canvas.KEY_NUM8 :
				// Letters cycle, and 'z' steps on to 'a'.
				if (entry[cursorPos] < 'z') {
					entry[cursorPos]++;
				} else {
					entry[cursorPos] = 'a';
				}
				items[1] = new String(entry);
				break;
			case -1 :
			case Canvas.KEY_NUM2 :
				if (entry[cursorPos] > 'a') {
					entry[cursorPos]--;
				} else {
					entry[cursorPos] = 'z';
				}
				items[1] = new String(entry);
				break;
			case -6 :
			case -5 :
			case Canvas.KEY_NUM5 :
				selectItem();
				break;
			case -7 :
				goBack();
				break;
			}
			break;
		case 7:
			switch(keyCode) {
			case -4 :
			case Canvas.KEY_NUM6 :
				// The start level is kept within 0..1.
				if (gameData.getStartLevel() < 1) {
					gameData.setStartLevel(gameData.getStartLevel() + 1);
				}
				break;
			case -3 :
			case Canvas.KEY_NUM4 :
				if (gameData.getStartLevel() > 0) {
					gameData.setStartLevel(gameData.getStartLevel() - 1);
				}
				break;
			case -6 :
			case -5 :
			case Canvas.KEY_NUM5 :
				selectItem();
				break;
			case -7:
				goBack();
			}
			break;
		}
	}

	/* (non-Javadoc)
	 * @see GameScreen#paint(Renderer)
	 */
	public void paint(Renderer painter) {
		switch (manager.getSceneIndex()) {
		case 0 : 
			// draw title logo
			painter.setColor(255,255,255);
			painter.fillRect(0, 0, 128, 128);
			painter.drawImage(0, 
					(128-painter.getImageWidth(0))/2, 
					(128-painter.getImageHeight(0))/2);
			break;

		case 1 : 
		case 3 : 
			// draw menu background image
			painter.drawImage(1, 0, 0);
			// draw scroll up arrow
			if (selected > 0) {
				painter.drawImageTransformed(24, 
						(128-painter.getImageWidth(24))/2, 88, DirectGraphics.FLIP_VERTICAL);
			}
			// draw scroll down arrow
			if (selected < items.length-1) {
				painter.drawImage(24, 
						(128-painter.getImageWidth(24))/2, 108);
			}
			// Only the selected item is shown, centred on x = 64.
			font.drawTextAligned(painter, 64, 96, items[selected], (byte) 1);
			break;
		case 5 : 
		case 2 : 
		case 4 : 
			// draw menu background image
			painter.drawImage(1, 0, 0);
			drawPanel(painter, boxX, boxY, contentWidth, contentHeight);
			drawList(painter, boxX, boxY, contentWidth, contentHeight);
			break;

		case 6 : 
			// draw solid background
			painter.setColor(15, 103, 250);

			painter.fillRect(0, 85, 128, 44);

			// draw title separately from panel
			font.drawTextAligned(painter, 64, 42, "pause", (byte) 1);

			// draw current item INSIDE the panel
			font.drawTextAligned(painter, 64, 96, items[selected], (byte) 1);
			break;
		case 7 : 
			painter.drawImage(21, 0, 0);
			if (gameData.getStartLevel() > 0) {
				// Image 21 + level, so level 1 uses image 22. Image 23 points left when a lower
				// level exists and is flipped to point right when a higher one exists.
				painter.drawImage(21+gameData.getStartLevel(), 13, 27);
				painter.drawImage(23, 0, 48);
			}
			if (gameData.getStartLevel() < 1) {
				painter.drawImageTransformed(23, 128-painter.getImageWidth(23), 48, DirectGraphics.FLIP_HORIZONTAL);
			}
			break;

		case 9 : 
			// draw menu background image
			painter.drawImage(1, 0, 0);
			drawPanel(painter, boxX, boxY, contentWidth, contentHeight);
			drawList(painter, boxX, boxY, contentWidth, contentHeight);
			// blinking cursor
			if (tick%12<6) {
				// Assumes each letter is 9 px wide. The underscore sits below the name on the
				// second row.
				font.drawText(painter, boxX+4+9*cursorPos , 
						boxY+4+(font.getLineHeight()+4), "_");
			}
			break;
		}
		// draw the softkey labels
		if (leftLabel != null) {
			font.drawText(painter, 2, 128-font.getLineHeight(), leftLabel);			
		}
		if (rightLabel != null) {
			font.drawTextAligned(painter, 126, 128-font.getLineHeight(), rightLabel, (byte) 2);			
		}
	}

	private void drawList(Renderer g, int x, int y, int w, int h) {
		// draw the menu list
		for (int i = selected; i < selected+rowsPerPage; i++) {
			if (i<items.length) {
				font.drawText(g, x+4, y+4+(i-selected)*(font.getLineHeight()+1), items[i]);
			}
		}
		// Marks that more rows follow below the visible page.
		if (selected+rowsPerPage < items.length) {
			font.drawText(g, x+w-10, y+h-10, "^");					
		}
	}

	private void drawPanel(Renderer g, int x, int y, int w, int h) {	
		// draw 3d border
		g.setColor(141, 196, 216);
		// Three nested fills, each inset by 1 px, leave a two-tone 2 px border around the white
		// interior.
		g.fillRect(x, y, w, h);
		g.setColor(187, 242, 213);
		g.fillRect(x+1, y+1, w-2, h-2);
		g.setColor(255, 255, 255);
		g.fillRect(x+2, y+2, w-4, h-4);
	}

	/**
	 * Handles a back key press.
	 */
	public void goBack() {
		switch (manager.getSceneIndex()) {
		case 5 : 
		case 2 : 
		case 4 : 
		case 7 :
			// back to main menu
			manager.switchScene((byte) 1);
			break;
		case 6 : 
			// resume the running game
			manager.setMode((byte) 2);
			// Mode 2 makes the switch reuse the stored game instead of creating a new one.
			manager.switchScene((byte) 8);
			break;
		case 1 : 
			// exit game 
			manager.stop();
			break;
		case 3 : 
			// In mode 1 a game instance is stored, so back returns to it.
			if (manager.getMode() == 1) {
				manager.setMode((byte) 2);
				manager.switchScene((byte) 8);
			} else {
				manager.switchScene((byte) 1);
			}
			break;
		}
	}

	/**
	 * Handles user key input.
	 */
	public void selectItem() {
		switch (manager.getSceneIndex()) {
		case 2 : 
		case 4 : 
		case 5 : 
			// back to main menu
			manager.switchScene((byte) 1);
			break;

		case 6 : 
		case 3 : 
			String item = items[selected];
			// The label in items[0] or items[1] is rewritten so the next press toggles back. The
			// sound item must stay at index 0 and vibration at index 1.
			if (item.equals("sound on")) {				
				items[0] = "sound off";
				SoundManager.setSfxEnabled(false);
			} else if (item.equals("sound off")) {		
				items[0] = "sound on";
				SoundManager.setSfxEnabled(true);
			} else 	if (item.equals("vibration on")) {				
				items[1] = "vibration off";
				SoundManager.setVibrationEnabled(false);
			} else if (item.equals("vibration off")) {		
				items[1] = "vibration on";
				SoundManager.setVibrationEnabled(true);
				// provide hardware feedback
				SoundManager.vibrate();
			} else 	if (item.equals("back to title")) {				
				// Mode 0 makes later switches drop the stored game and create fresh scenes.
				manager.setMode((byte) 0);
				manager.switchScene((byte) 1);
			}
			break;
		case 1 : 
			item = items[selected];
			if (item.equals("resume")) {	
				manager.setMode((byte) 2);
				manager.switchScene((byte) 8);
			} else if (item.equals("new game")) {		
				// Mode 0 before switching, so scene 8 is created as a new Game.
				manager.setMode((byte) 0);
				
				// switch to start level screen
				gameData.setStartLevel(0);
				manager.switchScene((byte) 7);
			} else 	if (item.equals("continue")) {				
				// switch to game screen
				manager.switchScene((byte) 8);
			} else 	if (item.equals("high score")) {				
				manager.switchScene((byte) 2);
			} else 	if (item.equals("settings")) {				
				manager.switchScene((byte) 3);
			} else 	if (item.equals("instructions")) {				
				manager.switchScene((byte) 4);
			} else 	if (item.equals("about")) {				
				manager.switchScene((byte) 5);
			}
			break;
		case 7:
			manager.switchScene((byte) 8);
			break;
		case 9 : 
			gameData.saveHighScoreName(items[1]);
			manager.switchScene((byte) 2);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see GameScreen#resume()
	 */
	public void resume() {
	}

	/* (non-Javadoc)
	 * @see GameScreen#hide()
	 */
	public void hide() {
		// Sound stops whenever the canvas is hidden during a menu scene.
		SoundManager.stopAll();
	}
}
