package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves:
 * draws an image flipped horizontally (8192) or vertically (16384), handed on
 * to MIDP 2.0's Graphics.drawRegion with the matching Sprite transform.
 */
public class DirectGraphics {
	public static final int FLIP_HORIZONTAL = 8192;
	public static final int FLIP_VERTICAL = 16384;

	private final Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
		int transform = Sprite.TRANS_NONE;
		// Combined flags or rotations draw untransformed here; Nokia's DirectGraphics applies
		// them.
		if (manipulation == FLIP_HORIZONTAL) {
			transform = Sprite.TRANS_MIRROR;
		} else if (manipulation == FLIP_VERTICAL) {
			transform = Sprite.TRANS_MIRROR_ROT180;
		}
		graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform,
				x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}
}
