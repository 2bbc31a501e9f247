/*
 * Draws the player's score card once, when the screen is built, into an offscreen image the size
 * of the screen: a title, the player's name, the score from the canvas's NameEntryForm and the
 * country, on white. paint only copies that image. The Next command hands the image to
 * GameMIDlet.setScreen, which opens the SubmitScoreForm with it. submit posts the image's pixels
 * to the score server, and release drops the image so that paint draws nothing.
 */
package game;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameMenu;

/*
 * The player's score card, sent to the score server with the score.
 */
public final class HighScoreScreen extends Canvas implements CommandListener {
	private GameMIDlet midlet;
	private Command nextCommand;
	boolean loaded;
	Image image;

	public HighScoreScreen(GameMIDlet midlet) {
		this.midlet = midlet;
		int width = GameMenu.screenWidth;
		this.image = Image.createImage(width, GameMenu.screenHeight);
		Graphics g = this.image.getGraphics();
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, GameMenu.screenHeight);
		TextRenderer.drawText(g, "Score Card", width / 2, 10, GameMenu.bgImage);
		TextRenderer.drawText(g, this.midlet.playerName, width / 2, 30, GameMenu.bgImage);
		// Reads the score through midlet.canvas.nameForm, so the canvas and its form must exist
		// before this screen is built.
		TextRenderer.drawText(g, "Score " + this.midlet.canvas.nameForm.score, width / 2, 45, GameMenu.bgImage);
		TextRenderer.drawText(g, String.valueOf(this.midlet.country), width / 2, 60, GameMenu.bgImage);
		this.loaded = true;
		this.nextCommand = new Command("Next", Command.OK, 1);
		addCommand(this.nextCommand);
		setCommandListener(this);
	}

	protected final void paint(Graphics g) {
		if (this.image != null) {
			g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.nextCommand) {
			this.midlet.setScreen(this.image);
		}
	}

	final void release() {
		this.image = null;
	}

	// posts the card's pixels with the player's name and score
	final void submit(HttpConnection connection, Image image) throws IOException {
		int width = image.getWidth();
		int height = image.getHeight();
		// One ARGB int per pixel: a 128 x 128 screen gives 16384 ints, which writeInt sends as
		// 65536 bytes.
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		connection = (HttpConnection) Connector.open("http://scores.example/backend/cardsubmission.asp?name="
				+ SubmitScoreForm.encodeParam(this.midlet.playerName) + "&score=" + this.midlet.canvas.nameForm.score);
		try {
			connection.setRequestMethod(HttpConnection.POST);
			DataOutputStream out = connection.openDataOutputStream();
			for (int i = 0; i < pixels.length; i++) {
				out.writeInt(pixels[i]);
			}
			out.close();
			// Asking for the response code makes the POST go out and waits for the server's
			// status; the code itself is not checked.
			connection.getResponseCode();
		} finally {
			// Closed in finally, so the connection is released even when writing the pixels
			// throws.
			connection.close();
		}
	}
}
