/*
 * Fetches the best scores over HTTP and shows them as a numbered list that scrolls, with each name
 * on the left and its score on the right. fetchScores returns the names and appends each score to
 * the same row of scores, so scores must hold one StringBuffer per row before it is called. paint
 * and keyPressed act only once names is non-null, and top holds the first row shown.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

import unnamed.GameMenu;

/*
 * The Global Scorecard: the best scores fetched from the score server.
 */
final class ScoreCanvas {
	private GameMenu gameData;
	StringBuffer[] scores;
	String[] names;
	boolean loaded;
	private int top;

	ScoreCanvas(GameMIDlet midlet, GameMenu gameData) {
		this.gameData = gameData;
	}

	// one name a row of scores, each row's score appended to it; the server answers one "name score" a line
	final String[] fetchScores() {
		// Each entry starts empty, so paint skips any row the server leaves unfilled.
		String[] result = new String[this.scores.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = "";
		}
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open("http://scores.example/backend/scoreretrieval.asp?game="
					+ GameMenu.locale + "&series=" + GameMenu.deviceModel);
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				bytes.write(c);
			}
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			int row = 0;
			int start = 0;
			while (row < result.length && start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				String line = text.substring(start, end).trim();
				// Splitting at the last space keeps names that contain spaces whole, so "Hong Kong
				// 420" gives "Hong Kong" and "420". A line without a space past its first
				// character uses no row.
				int space = line.lastIndexOf(' ');
				if (space > 0) {
					result[row] = line.substring(0, space);
					this.scores[row].append(line.substring(space + 1));
					row++;
				}
				start = end + 1;
			}
		} catch (IOException e) {
			// A failed open or read happens before any row is parsed, so this message is the only
			// filled row.
			result[0] = "Connection Failed";
		}
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (IOException e) {
		}
		this.loaded = true;
		return result;
	}

	private int visibleRows() {
		// A screen 160 pixels high gives (160 - 30) / 10 = 13 rows.
		return (GameMenu.screenHeight - 30) / 10;
	}

	public final void paint(Graphics g) {
		TextRenderer.drawText(g, "Global Scorecard", GameMenu.screenWidth / 2, 4, GameMenu.bgImage);
		if (this.names != null) {
			for (int i = this.top; i < this.names.length && i < this.top + visibleRows(); i++) {
				if (this.names[i].length() > 0) {
					int y = 18 + (i - this.top) * 10;
					TextRenderer.drawTextRight(g, (i + 1) + " " + this.names[i], 2, y, GameMenu.bgImage);
					TextRenderer.drawTextLeft(g, this.scores[i].toString(), GameMenu.screenWidth - 2, y, GameMenu.bgImage);
				}
			}
		}
		GameCanvas.drawSoftKeys("", "Back(5)", g);
	}

	public final void keyPressed(int code) {
		if (this.names == null) {
			return;
		}
		int rows = 0;
		// The filled rows end at the first empty name, and scrolling down stops once the last of
		// them is in view.
		while (rows < this.names.length && this.names[rows].length() > 0) {
			rows++;
		}
		if ((code == 1 || code == this.gameData.keyUpAlt || code == this.gameData.keyUp) && this.top > 0) {
			this.top--;
		} else if ((code == 6 || code == this.gameData.keyDownAlt || code == this.gameData.keyDown)
				&& this.top + visibleRows() < rows) {
			this.top++;
		}
	}
}
