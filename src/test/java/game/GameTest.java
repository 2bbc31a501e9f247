/*
 * Plays the game end to end through Player's helpers. Each test boots the MIDlet in a headless
 * MicroEmulator or reuses the running one, presses keys on the canvas and waits until the game's
 * state fields reach the expected values. Boards are filled by hand with setBoard, so every run
 * and move is known, and play seeds the game's Random. The scorecard and submit tests run a
 * ScoreServer on a local port, reached through the JVM proxy properties, and check what it
 * received. The MIDlet and canvas are static in Player, so a test that leaves the MIDlet running
 * lets the next test go straight to its menu.
 */
package game;

import static game.Player.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

import stubs.ScoreServer;
import unnamed.GameBoard;

public class GameTest {

	@Test
	public void startsAtTheMainMenu() throws Exception {
		boot();
		assertEquals(1, canvas.gameData.soundState);
		assertArrayEquals(new String[] { "Start Game", "Instructions", "Top Score", "Global Scorecard", "About", "Exit" },
				canvas.gameData.menuItems);
		frame();
	}

	@Test
	public void instructionsAndAboutPageUpAndDownAndGoBack() throws Exception {
		// item is 1 and then 4, so the test opens Instructions, whose page state is 21, and then
		// About, whose page state is 5.
		for (int item = 1; item <= 4; item += 3) {
			menu();
			for (int i = 0; i < item; i++) {
				keys(DOWN);
			}
			keys(SELECT);
			assertEquals(item == 1 ? 21 : 5, canvas.currentPage.state);
			for (int page = 1; page <= 4; page++) {
				assertEquals(page, GameCanvas.pageIndex);
				frame();
				keys(DOWN);
			}
			// After four DOWN presses the index stays at 4, the last page.
			assertEquals(4, GameCanvas.pageIndex);
			keys(UP);
			assertEquals(3, GameCanvas.pageIndex);
			keys(POUND);
			assertEquals(0, canvas.currentPage.state);
		}
	}

	@Test
	public void globalScorecardListsTheServersBestOrSaysConnectionFailed() throws Exception {
		ScoreServer server = scoreServer();
		server.entries.add(new String[] { "Ann", "120", "", "" });
		server.entries.add(new String[] { "Bo", "340", "", "" });
		// In round 0 the server answers, sorted best first: Bo at 340 comes above Ann at 120, and
		// the empty third name shows the list has only two entries. Stopping the server then makes
		// round 1 show Connection Failed.
		for (int round = 0; round < 2; round++) {
			menu();
			keys(DOWN, DOWN, DOWN, SELECT);
			assertEquals(4, canvas.currentPage.state);
			keys(STAR);
			await("the scorecard", () -> canvas.state == -4 && canvas.scoreCanvas.names != null);
			String[] names = canvas.scoreCanvas.names;
			if (round == 0) {
				assertEquals("Bo", names[0]);
				assertEquals("340", canvas.scoreCanvas.scores[0].toString());
				assertEquals("Ann", names[1]);
				assertEquals("", names[2]);
				server.stop();
			} else {
				assertEquals("Connection Failed", names[0]);
			}
			frame();
			keys(SELECT);
			assertEquals(1, canvas.state);
			assertEquals(0, canvas.currentPage.state);
		}
	}

	@Test
	public void aSwapThatMakesARunScoresAndOneThatMakesNoneSlidesBack() throws Exception {
		GameBoard board = play(0);
		setBoard(board, 3);
		int score = board.score;
		int progress = board.progress;
		// With setBoard's fill 1 + (x + 3y) % 7, cell (5, 5) holds 1 + 20 % 7 = 7 and cell (6, 5)
		// holds 1 + 21 % 7 = 1. Swapping them makes no run, so the cursor goes through state 3
		// while the gems slide back and then rests at 0.
		swap(board, 5, 5, RIGHT);
		await("the gems to slide back", () -> board.cursor.state == 3);
		await("the gems back in place", () -> board.cursor.state == 0);
		assertEquals(7, board.grid[5][5].gem);
		assertEquals(1, board.grid[6][5].gem);
		assertEquals(score, board.score);
		// Moving the 5 at (1, 2) left completes the column-0 run of three, which is worth 15 to
		// both the score and the progress.
		swap(board, 1, 2, LEFT);
		await("the run to score", () -> board.score != score);
		assertEquals(score + 15, board.score);
		assertEquals(progress + 15, board.progress);
	}

	@Test
	public void aFullBarMovesOnALevel() throws Exception {
		GameBoard board = play(0);
		setBoard(board, 3);
		// The bar is set 15 short, so the 15 from a run of three fills it exactly. The level goes
		// to 2, progress goes back to 0 and moveCode becomes 1.
		board.progress = board.goal - 15;
		swap(board, 1, 2, LEFT);
		await("the next level", () -> board.level == 2);
		assertEquals(0, board.progress);
		assertEquals(1, board.moveCode);
	}

	@Test
	public void normalGameEndsWhenNoMoveIsLeft() throws Exception {
		GameBoard board = play(0);
		// Length 0 leaves a board with no run and no move, so the swap slides back, the game ends
		// with moveCode -1 and the score stays at 45.
		setBoard(board, 0);
		board.score = 45;
		swap(board, 5, 5, RIGHT);
		await("the game to end", () -> board.moveCode == -1);
		await("the results", () -> canvas.state == 11);
		assertEquals(45, board.score);
	}

	@Test
	public void timeTrialRunsOutUnlessPaused() throws Exception {
		GameBoard board = play(1);
		assertEquals(200, board.progress);
		setBoard(board, 3);
		keys(POUND);
		assertEquals(-3, board.state);
		// While the board is paused in state -3, 800 ms pass without the 3 left in progress going
		// down. Once play resumes, it runs out.
		board.progress = 3;
		Thread.sleep(800);
		assertEquals(3, board.progress);
		keys(POUND);
		await("the time to run out", () -> board.moveCode == -1);
		await("the results", () -> canvas.state == 11);
	}

	@Test
	public void inGameMenuContinuesStartsAgainLeavesAndExits() throws Exception {
		GameBoard board = play(0);
		keys(STAR);
		assertEquals(-2, board.state);
		assertArrayEquals(new String[] { "Continue", "New Game", "Main Menu", "Exit" }, canvas.gameData.menuItems);
		keys(SELECT);
		assertEquals(2, board.state);
		board.score = 30;
		keys(STAR, DOWN, SELECT);
		assertEquals(0, board.score);
		assertEquals(3, canvas.state);
		keys(STAR, DOWN, DOWN, SELECT);
		assertEquals(1, canvas.state);
		assertEquals(0, canvas.currentPage.state);
		play(0);
		GameMIDlet game = midlet;
		// From Continue, UP wraps round to Exit, the last item, and the emulator's current MIDlet
		// is then no longer this one.
		keys(STAR, UP, SELECT);
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void menuAtTheResultsKeepsTheScoreUnderAAA() throws Exception {
		results(90000);
		keys(POUND);
		assertEquals(1, canvas.state);
		assertEquals(90000, midlet.scores[0]);
		assertEquals("AAA", midlet.names[0]);
		keys(DOWN, DOWN, SELECT);
		assertEquals(3, canvas.currentPage.state);
		frame();
		// Clearing the canvas and both arrays makes startApp read the saved data again, which
		// shows that the score was stored, not only held in memory.
		midlet.canvas = null;
		midlet.scores = new int[5];
		midlet.names = new String[5];
		midlet.startApp();
		canvas = midlet.canvas;
		assertEquals(90000, midlet.scores[0]);
		assertEquals("AAA", midlet.names[0]);
	}

	@Test
	public void submitSendsTheScoreAndTheCard() throws Exception {
		ScoreServer server = scoreServer();
		results(500);
		// With an empty name and email, OK on the name form must bring up an ERROR alert and keep
		// the form open.
		midlet.playerName = "";
		midlet.email = "";
		keys(STAR);
		NameEntryForm names = canvas.nameForm;
		awaitCurrent(names);
		command(names, "OK");
		await("the alert", () -> midlet.display.getCurrent() instanceof Alert);
		assertEquals(AlertType.ERROR, ((Alert) midlet.display.getCurrent()).getType());
		((TextField) names.get(0)).setString("Zed Q");
		((TextField) names.get(1)).setString("zed@example.org");
		command(names, "OK");
		HighScoreScreen card = midlet.highScores;
		awaitCurrent(card);
		assertTrue(card.loaded);
		command(card, "Next");
		Form submit = midlet.submitForm;
		awaitCurrent(submit);
		Thread submitting = new Thread(() -> {
			try {
				command(submit, "Submit");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The card handler of the server waits on this lock, so Submit has to return within 5
		// seconds and show its Message title before the server can record the card.
		synchronized (server.cards) {
			submitting.start();
			submitting.join(5000);
			assertFalse("Submit waited for the server", submitting.isAlive());
			assertEquals("Message", submit.getTitle());
		}
		awaitCurrent(canvas);
		assertEquals(1, canvas.state);
		// The score entry carries the name as Zed_Q, while the card arrives under Zed Q with 4 *
		// 128 * 128 bytes, one int per pixel of a 128 x 128 screen.
		assertArrayEquals(new String[] { "Zed_Q", "500", "zed@example.org", "CHINA" }, server.entries.get(0));
		assertArrayEquals(new String[] { "Zed Q", "500", String.valueOf(4 * 128 * 128) }, server.cards.get(0));
		assertTrue(Arrays.asList(midlet.names).contains("Zed Q"));
		NameEntryForm.loadScores();
		assertTrue(NameEntryForm.scoreData.contains("Zed Q"));
		server.stop();
	}

	@Test
	public void aLongerRunScoresMore() throws Exception {
		GameBoard board = play(0);
		for (int length = 3; length <= 5; length++) {
			int score = board.score;
			// The board must be quiet with its gems in place, and the extra second lets the
			// previous run's cascade settle before the board is set again.
			await("a quiet board", () -> board.cursor.state == 0 && board.grid[0][0].gem > 0);
			Thread.sleep(1000);
			setBoard(board, length);
			int before = board.score;
			swap(board, 1, 2, LEFT);
			await("the run to score", () -> board.score != before);
			// Each gem past three adds 5, so runs of 3, 4 and 5 score 15, 20 and 25.
			assertEquals(before + 15 + (length - 3) * 5, board.score);
		}
	}

	@Test
	public void aScoreGoesInAboveTheFirstLowerOneAndTheRestShiftDown() throws Exception {
		menu();
		midlet.scores = new int[] { 50, 40, 30, 20, 10 };
		midlet.names = new String[] { "A", "B", "C", "D", "E" };
		NameEntryForm form = new NameEntryForm(midlet);
		// 35 goes in above 30, the first lower score, at index 2 under the name AAA; everything
		// below shifts down one place and 10 drops off the end.
		form.configure(false, 35);
		form.resetAndSave();
		assertArrayEquals(new int[] { 50, 40, 35, 30, 20 }, midlet.scores);
		assertArrayEquals(new String[] { "A", "B", "AAA", "C", "D" }, midlet.names);
	}
}
