package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*
 * Bitmap font: a strip holds the printable ASCII characters (32 to 126)
 * in one row of fixed cells.
 */
final class GlyphFont {
	private static int cellWidth;
	private static int cellHeight;

	static void init() {
		cellWidth = 5;
		cellHeight = 8;
	}

	static int width(String text) {
		return text.length() * cellWidth;
	}

	// draws the text centred on x, one glyph at a time
	static void draw(Graphics g, String text, int x, int y, int anchor, Image glyphs) {
		int left = x - width(text) / 2;
		for (int i = 0; i < text.length(); i++) {
			int glyph = text.charAt(i) - 32;
			if (glyph > 0 && glyph < 95) {
				g.drawRegion(glyphs, glyph * cellWidth, 0, cellWidth, cellHeight, Sprite.TRANS_NONE, left + i * cellWidth, y, anchor);
			}
		}
	}
}
