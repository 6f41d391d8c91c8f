/**
 * Draws a bitmap font from a given set of glyphs in a sprite sheet image. A
 * sprite sheet is an image holding multiple graphics.
 */
public class BitmapFont {
	/**
	 * Holds all glyph widths in the bitmap font file.
	 */
	private byte[] advances;

	/**
	 * Holds all glyph offsets in the bitmap font file.
	 */
	private short[] offsets;

	/**
	 * Height of each character.
	 */
	private byte lineHeight;

	/**
	 * Holds all characters in the bitmap font file.
	 */
	private char[] charset;

	/**
	 * The id of the imaged used for drawing.
	 */
	private short imageId;

	/**
	 * Number of pixels subtracted between characters.
	 */
	private int spacing;

	/**
	 * Constructs and initializes a BitmapFont instance with the specified range
	 * of glyphs. The glyph offsets in the image are computed from the advances.
	 * 
	 * @param imageId
	 *            the sprite sheet image id containing the font.
	 * @param advances
	 *            an array with the horizontal advances of each character in
	 *            pixels.
	 * @param lineHeight
	 *            the height of a line of the font in pixels.
	 * @param charset
	 *            the subset of characters, of which this font consists.
	 */
	public BitmapFont(short imageId, byte[] advances, byte lineHeight,
			char[] charset) {
		this.imageId = imageId;
		this.advances = advances;
		this.lineHeight = lineHeight;
		this.charset = charset;

		// offsets[i] is the x of glyph i in the sprite sheet, the sum of all earlier advances. For
		// example, advances {5, 3, 7} give offsets {0, 5, 8}. offsets[0] stays 0 because a new
		// array starts zeroed, so the += works as a plain assignment.
		this.offsets = new short[advances.length];
		for (int i = 1; i < advances.length; i++) {
			offsets[i] += offsets[i - 1] + advances[i - 1];
		}
	}

	/**
	 * Draws the given string without wrapping to the specified position. The
	 * x,y coordinates are left, top.
	 * 
	 * @param g
	 *            the painter instance.
	 * @param x
	 *            position in x direction.
	 * @param y
	 *            position in y direction.
	 * @param text
	 *            the text string to draw.
	 */
	public void drawText(Renderer g, int x, int y, String text) {
		drawChars(g, x, y, text.toCharArray(), 0, text.length());
	}

	/**
	 * Draws the given array of chars to the specified position.
	 * 
	 * @param g
	 *            the painter instance.
	 * @param x
	 *            position in x direction.
	 * @param y
	 *            position in y direction.
	 * @param string
	 *            the string as a character array to draw.
	 * @param offset
	 *            the position to start with drawing in an array.
	 * @param length
	 *            the index after the last char to draw.
	 */
	public void drawChars(Renderer g, int x, int y, char[] string, int offset,
			int length) {
		int caretX = 0;

		// length is the end index, not a count. offset 2 with length 5 draws indices 2, 3 and 4.
		for (int j = offset; j < length; ++j) {
			// Chars missing from the charset draw nothing and do not move the caret.
			int i = indexOf(string[j]);
			if (i != -1) {
				// The clip limits drawing to one glyph cell. The whole sheet is then drawn shifted
				// left by the glyph's offset, so only that glyph shows at the caret.
				g.setClip(x + caretX, y, advances[i], lineHeight);
				g.drawImage(imageId, x + caretX - offsets[i], y);
				// spacing is never assigned in this class, so it stays 0. A positive value would
				// overlap neighbouring glyphs.
				caretX += advances[i] - spacing;
			}
		}
		// The clip is reset to the 128x128 game area rather than restored to its earlier value, so
		// callers that drew with a wider clip must set it again.
		g.setClip(0, 0, 128, 128);
	}

	/**
	 * Draws the given string to the specified position using the given
	 * alignment: 1 centers the text on x, 2 right-aligns it at x, any other
	 * value left-aligns it.
	 * 
	 * @param g
	 *            the painter instance.
	 * @param x
	 *            position in x direction.
	 * @param y
	 *            position in y direction.
	 * @param text
	 *            the text string to draw.
	 * @param align
	 *            the alignment relative to the x position.
	 */
	public void drawTextAligned(Renderer g, int x, int y, String text, byte align) {
		drawCharsAligned(g, x, y, text.toCharArray(), 0, text.length(), align);
	}

	/**
	 * Draws the given array of chars to the specified position using the given
	 * alignment: 1 centers the text on x, 2 right-aligns it at x, any other
	 * value left-aligns it.
	 * 
	 * @param g
	 *            the painter instance.
	 * @param x
	 *            position in x direction.
	 * @param y
	 *            position in y direction.
	 * @param string
	 *            the string as a character array to draw.
	 * @param offset
	 *            the position to start with drawing in an array.
	 * @param length
	 *            the index after the last char to draw.
	 * @param align
	 *            the alignment relative to the x position.
	 */
	public void drawCharsAligned(Renderer g, int x, int y, char[] string, int offset, int length, byte align) {
		switch (align) {
		// If right aligned remove the length of the
		// string from the actual position giving us
		// the position where the sprite must start so
		// that a string at this position is right aligned
		case 2:
			x -= measureWidth(string, offset, length);
			break;
		// If center aligned remove the length of the
		// half string from the actual position giving
		// us the position where the sprite must start
		// so that a string at this position is center
		// aligned
		case 1:
			x -= measureWidth(string, offset, length) / 2;
			break;
		}
		drawChars(g, x, y, string, offset, length);
	}

	/**
	 * @param c
	 *            the char to check.
	 * @return the index the specified char on the charset, or -1.
	 */
	private int indexOf(char c) {
		// Linear scan; for a duplicated char the first index wins.
		for (int i = 0; i < charset.length; i++) {
			if (charset[i] == c) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the width of the char specified as the first argument if it
	 * exists in the charset passed in the constructor. Returns -1
	 * if the char does not exists.
	 * 
	 * @param c
	 *            the char to check.
	 * 
	 * @return the char width.
	 */
	public int charWidth(char c) {
		int charIndex = indexOf(c);
		if (charIndex != -1) {
			// The raw advance, without spacing subtracted.
			return advances[charIndex];
		}
		return -1;
	}

	/**
	 * Returns the width of the given array of chars. Characters missing from
	 * the charset are skipped.
	 * 
	 * @param string
	 *            the string in char array notation to measure.
	 * @param offset
	 *            the position to start measuring in the array.
	 * @param length
	 *            the index after the last char to measure.
	 * @return the pixel width of the specified characters.
	 */
	public int measureWidth(char[] string, int offset, int length) {
		int width = 0;
		for (int i = offset; i < length; i++) {
			int cw = charWidth(string[i]);
			// if char width is valid increment
			if (cw != -1) {
				width += cw;
			}
		}
		if (string.length > 0) {
			width -= (string.length - 1) * spacing;
		}
		return width;
	}

	/**
	 * Gets the line height to be used when drawing the bitmap font to the
	 * screen.
	 * 
	 * @return the line height value
	 */
	public int getLineHeight() {
		return lineHeight;
	}

	/**
	 * Splits a string into multiple lines.
	 * 
	 * @param string
	 *            the string to be split.
	 * @param width
	 *            maximum allowed width
	 * @return an array of lines
	 */
	public String [] wrapText(char [] string, int width) {
        // Each entry is the exclusive end index of one line.
        int [] lines = new int [string.length];
        int nlines = 0;
        int i = 0;
		while (i < string.length) {
			// breakPosn > i is required before it is used. A space at the line start is never a
			// break point, so no empty line is cut.
			int lWidth = 0, breakPosn = 0;
			int j;
			for (j = i; j < string.length;j++) {
				// A newline forces a break. It is turned into a space in the caller's array, which
				// this method changes, and it stays at the end of the line it closes. "ab\ncd"
				// gives "ab " and "cd".
				if (string[j] == '\n') {
					string[j] = ' ';
					lines[nlines++] = j+1;
					i = j + 1;
					break;
				}
				lWidth += charWidth(string[j])-spacing;
				if (lWidth > width) {
					// Break after the last space seen, which stays at the end of the line. With no
					// space, cut mid-word before the char that overflowed.
					if (breakPosn > i) {
						lines[nlines++] = breakPosn+1;
						i = breakPosn+1;
					} else {
						lines[nlines++] = j;
						i = j;
					}
					break;
				} else if (string[j] == ' ') {
					breakPosn = j;					
				}
			}
			// the rest of the text fits on one line
			if (j==string.length) {
				break;
			}
		}

        // No extra empty line when the text ended exactly at a break, as after a trailing newline.
        // Empty input returns an empty array.
        if (i != string.length) {
        	lines[nlines++] = string.length;
        }
        
        String[] strings = new String[nlines];
        int start = 0;
        for(int line=0;line<nlines;line++) {
        	int end = lines[line];
        	// Each line runs from the previous end index to its own.
        	strings[line] = new String(string, start, end-start);
        	start = end;
        }
        return strings;
	}
	
}
