package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a
 * Canvas that covers the whole screen, handed on to MIDP 2.0's full-screen
 * mode.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		// addCommand still works here; Nokia's FullCanvas throws IllegalStateException.
		setFullScreenMode(true);
	}
}
