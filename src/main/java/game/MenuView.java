/*
 * Draws the country picker for one letter: a title, that letter between arrows, and that letter's
 * names stacked down the middle of the screen. The entry at column is shown as "> name <". The
 * code here only reads row and column, never changes them, so row must lie between 0 and 25 and
 * column should fall within that row.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.GameMenu;

/*
 * The country picker: one row of names for each initial letter, A to Z.
 */
final class MenuView {
	final GameCanvas canvas;
	int row;
	int column;
	final String[][] entries = {
		{ "Argentina", "Australia", "Austria" },
		{ "Belgium", "Brazil" },
		{ "Canada", "Chile", "China" },
		{ "Denmark" },
		{ "Egypt", "England" },
		{ "Finland", "France" },
		{ "Germany", "Greece" },
		{ "Hong Kong", "Hungary" },
		{ "India", "Ireland", "Italy" },
		{ "Japan" },
		{ "Kenya", "Korea" },
		{ "Luxembourg" },
		{ "Malaysia", "Mexico" },
		{ "Netherlands", "Norway" },
		{ "Oman" },
		{ "Poland", "Portugal" },
		{ "Qatar" },
		{ "Russia" },
		{ "Singapore", "Spain", "Sweden" },
		{ "Thailand", "Turkey" },
		{ "United Kingdom", "USA" },
		{ "Venezuela", "Vietnam" },
		{ "Wales" },
		{ "Other" },
		{ "Yemen" },
		{ "Zambia" } };

	MenuView(GameCanvas canvas) {
		this.canvas = canvas;
	}

	final void draw(Graphics g) {
		TextRenderer.drawText(g, "Your Country", GameMenu.screenWidth / 2, 5, GameMenu.bgImage);
		// The letter comes from row, so row 2 shows "< C >".
		TextRenderer.drawText(g, "< " + (char) ('A' + this.row) + " >", GameMenu.screenWidth / 2, 20, GameMenu.bgImage);
		for (int i = 0; i < this.entries[this.row].length; i++) {
			String name = this.entries[this.row][i];
			// Names start at y 35 and step down 12 pixels, so the third name is drawn at y 59.
			TextRenderer.drawText(g, i == this.column ? "> " + name + " <" : name, GameMenu.screenWidth / 2, 35 + i * 12, GameMenu.bgImage);
		}
		GameCanvas.drawSoftKeys("", "Select(5)", g);
	}
}
