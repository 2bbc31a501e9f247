/*
 * Starts the game. The first startApp splits the saved score string from NameEntryForm.loadScores
 * into the local top five and the player's name, email and country, then shows a full-screen
 * GameCanvas; later calls only show that canvas again. setScreen opens a SubmitScoreForm for the
 * score held by the canvas's NameEntryForm.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.GameMenu;

public class GameMIDlet extends MIDlet {
	public Display display;
	public GameCanvas canvas;
	public String playerName;
	public String email;
	public String country;
	// the local top five
	public int[] scores = new int[5];
	public String[] names = new String[5];
	public HighScoreScreen highScores;
	public SubmitScoreForm submitForm;

	protected void startApp() {
		// Only the first call, while canvas is still null, reads the saved data, so scores changed
		// in memory survive a pause and resume.
		if (this.canvas != null) {
			this.display.setCurrent(this.canvas);
			return;
		}
		this.display = Display.getDisplay(this);
		GameMenu menu = new GameMenu();
		menu.setDevice("N40");
		GameMenu.setLocale(System.getProperty("microedition.locale"));
		// Fills the static NameEntryForm.scoreData that the loop below splits, so it must run
		// first.
		NameEntryForm.loadScores();
		// name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%playerName&email$country+
		String[] fields = new String[13];
		int start = 0;
		for (int i = 0; i < fields.length; i++) {
			// Field i ends at the first i-th delimiter found after the previous field, so the
			// delimiters must come in this order; if one is missing, indexOf gives -1 and
			// substring throws.
			int end = NameEntryForm.scoreData.indexOf("@/*~^()!#%&$+".charAt(i), start);
			fields[i] = NameEntryForm.scoreData.substring(start, end);
			start = end + 1;
		}
		for (int i = 0; i < 5; i++) {
			this.names[i] = fields[2 * i];
			// Even fields are names and odd ones are scores: "AAA@90000/..." gives names[0] =
			// "AAA" and scores[0] = 90000.
			this.scores[i] = Integer.parseInt(fields[2 * i + 1]);
		}
		this.playerName = fields[10];
		this.email = fields[11];
		this.country = fields[12];
		this.canvas = new GameCanvas(this, menu);
		this.canvas.setFullScreenMode(true);
		this.display.setCurrent(this.canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}

	// the score form for the score the canvas's NameEntryForm was configured with, with the score card when there is one
	public void setScreen(Image image) {
		int score = this.canvas.nameForm.score;
		if (image == null) {
			this.submitForm = new SubmitScoreForm(this, score, this.highScores);
		} else {
			this.submitForm = new SubmitScoreForm(this, score, this.highScores, image);
		}
		this.display.setCurrent(this.submitForm);
	}
}
