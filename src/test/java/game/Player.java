package game;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubs.ScoreServer;
import unnamed.GameBoard;
import unnamed.GameMenu;

/*
 * Plays the game in MicroEmulator without a window, with the keys of the N40 layout.
 */
final class Player {
	/**
	 * The negative codes are MicroEmulator's arrow and select keys. 42 and 35 are the character
	 * codes of '*' and '#'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, STAR = 42, POUND = 35;

	static GameMIDlet midlet;
	static GameCanvas canvas;

	// starts the MIDlet and goes through the loading bar, the sound prompt and the intro to the main menu
	static void boot() throws InterruptedException {
		// With "--rms memory" the record stores are held in memory and not on disk.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "game.GameMIDlet" });
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		await("the sound prompt after the loading bar", () -> midlet.canvas != null && midlet.canvas.state == -11);
		canvas = midlet.canvas;
		canvas.keyPressed(STAR);
		await("the intro", () -> canvas.state == 0);
		canvas.keyPressed(SELECT);
		await("the main menu", () -> canvas.state == 1 && canvas.currentPage.state == 0);
	}

	static void menu() throws InterruptedException {
		// The game is booted again when no MIDlet has run yet or the current one is not ours, for
		// example after Exit.
		if (midlet == null || MIDletBridge.getCurrentMIDlet() != midlet) {
			boot();
		} else {
			canvas.showMenu();
		}
	}

	static void awaitCurrent(Object displayable) throws InterruptedException {
		await("the screen to show", () -> midlet.display.getCurrent() == displayable);
	}

	// the score server stand-in on a free port, reached through the proxy setting as in the README
	static ScoreServer scoreServer() throws IOException {
		ScoreServer server = new ScoreServer(0);
		// These are JVM-wide settings, so every later HTTP request in the run goes through this
		// server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	static void keys(int... codes) {
		for (int code : codes) {
			canvas.keyPressed(code);
		}
	}

	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// The wait gives up after 20 seconds and checks every 10 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	// one frame drawn into an offscreen screen
	static Image frame() {
		Image screen = Image.createImage(128, 128);
		canvas.paint(screen.getGraphics());
		return screen;
	}

	// from the main menu through the mode, theme and story pages to a board in play
	static GameBoard play(int mode) throws InterruptedException {
		menu();
		keys(SELECT);
		for (int i = 0; i < mode; i++) {
			keys(DOWN);
		}
		// The seed is set before the last keys build the board, so every run starts from the same
		// board.
		GameMenu.random.setSeed(7);
		keys(SELECT, SELECT, POUND);
		GameBoard board = canvas.gameState;
		await("a board in play", () -> canvas.state == 3 && board.phase == 2);
		return board;
	}

	// a board with no run and no move; with a length, a run of it along column 0 that swapping (1, 2) left makes,
	// and a spare move in column 7 for after it
	static void setBoard(GameBoard board, int length) {
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				// Neighbours in a row differ by 1 mod 7 and in a column by 3 mod 7, so no two
				// adjacent gems match. Gems run from 1 to 7.
				board.grid[x][y].gem = 1 + (x + 3 * y) % 7;
			}
		}
		for (int y = 0; y < length; y++) {
			// Gem 5 goes at (0,0), (0,1), (1,2) and then down column 0. Swapping (1,2) left
			// completes the run.
			board.grid[y == 2 ? 1 : 0][y].gem = 5;
		}
		if (length > 0) {
			board.grid[7][4].gem = board.grid[7][7].gem = 2;
		}
	}

	static void swap(GameBoard board, int x, int y, int direction) {
		board.cursor.min = x;
		board.cursor.max = y;
		keys(SELECT, direction);
	}

	// a Time Trial run out with this score, at the results
	static void results(int score) throws InterruptedException {
		GameBoard board = play(1);
		setBoard(board, 3);
		board.score = score;
		// With progress 1, the Time Trial runs out almost at once.
		board.progress = 1;
		await("the results", () -> canvas.state == 11);
	}

	static void command(Displayable displayable, String label) throws Exception {
		// getCommands is read through reflection because it is not public.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector<?>) commands.invoke(displayable)) {
			if (((Command) command).getLabel().equals(label)) {
				((CommandListener) displayable).commandAction((Command) command, displayable);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}
}
