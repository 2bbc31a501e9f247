/*
 * Drives a MIDP game's whole screen flow from one Canvas. An integer state picks what paint draws
 * and how keyPressed reacts, and the key handlers change that state to move between a loading bar,
 * a sound prompt, an intro image, the menu pages, the board, a results screen, a score download
 * wait and a country picker. Menu pages hand their own sub-state to a ScreenStateHandler held in
 * currentPage, while play goes to GameBoard through the ResetHelper built by gameInit. Several
 * counters advance inside paint, so transitions such as the loading bar finishing or the
 * round-over delay happen as frames are drawn. The static pageIndex is shared by paint, key
 * handling and setPageText.
 */
package game;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.BoardRenderer;
import unnamed.GameBoard;
import unnamed.GameMenu;

/**
 * State values used here: -1 loading bar, -11 sound prompt, 0 intro image, 1 menu pages, 3 play,
 * 11 round results, 12 score download wait, -4 downloaded scores, 10 country picker; -3, -10 and 8
 * have small handlers of their own.
 */
public final class GameCanvas extends Canvas{
	public GameMIDlet midlet;
	/**
	 * Top-level screen selector read by paint, keyPressed and keyReleased; it starts at -1 so the
	 * first frames show the loading bar.
	 */
	public int state;
	/**
	 * Per-frame tick reused by several screens: the loading bar in state -1, the dot animation in
	 * state 12 and the hold in state -3.
	 */
	int counter;
	/**
	 * Static and shared: the 1-based page number for paged text (page n shows lines from
	 * (n-1)*fontSize), the arrow index on pages 1 and 2, a two-way toggle on page 30, and a
	 * temporary hold for the score before it is passed to NameEntryForm.configure.
	 */
	public static int pageIndex ;
	public static int volume = 5;
	ScreenStateHandler currentPage;
	Image background;
	NameEntryForm nameForm;
	ScoreCanvas scoreCanvas;
	MenuView menuView;
	public GameMenu gameData;
	private ResetHelper introScreen;
	GameBoard gameState;
	BoardRenderer spriteSet;
	/**
	 * Set false by gameInit and when play resumes from page 99.
	 */
	boolean ready;
	/**
	 * Lets drawPleaseWait start only one ScoreLoaderThread per visit; cleared when the score
	 * screen is left with the fire key.
	 */
	private boolean waitStarted;
	private RefreshTask repaintTask;

	/**
	 * Wires board, renderer and menu data together before any frame runs: the board gets the
	 * GameMenu as its canvas field, the renderer, and this canvas as its sound target, while the
	 * renderer is built over the board. The timer then runs repaintTask after 1 ms and every 60 ms
	 * on the timer's own thread.
	 */
	public GameCanvas(GameMIDlet midlet, GameMenu menus)  {
		this.midlet = midlet;
		this.gameData=menus;
		this.gameState = new GameBoard();
		gameState.canvas = menus;
		this.spriteSet = new BoardRenderer(gameState);
		gameState.setRenderer(spriteSet);
		gameState.setSound(this);
		// Starts in the loading-bar state, with the loading image as the picture paint centres.
		this.state = -1;
		this.spriteSet.mainImage = GameMenu.loadImage("/loading");
		repaintTask = new RefreshTask(this,this);
		Timer paintTimer = new Timer() ;
		paintTimer.schedule(repaintTask, 1, 60);
	}

	/**
	 * Enters play (state 3) from a fresh start, a restart from page 99, a zero-score round end or
	 * the results screen. The ResetHelper is built on the first call and only reset on later
	 * calls, so the board wiring it holds is kept across restarts. Background and page text are
	 * dropped because paint leaves the state-3 frame to spriteSet.render.
	 */
	public final void gameInit() {
		counter = 0;
		state = 3;
		ready = false;
		pageIndex = 0;
		if (introScreen == null) {
			introScreen = new ResetHelper(this);
		} else {
			introScreen.resetLevel();
		}
		background = null;
		spriteSet.pageText = null;
		System.out.println("publicGameInit...");
	}

	/**
	 * Drops the name form and country picker so they can be reclaimed; called when leaving play
	 * for the menu from page 99.
	 */
	public final void releaseScreens() {
		nameForm = null;
		menuView = null;
		System.gc();
	}

	/**
	 * Each frame first blacks out a 320 by 320 area unless play is running, since in state 3 the
	 * frame is left to spriteSet.render. The state switch then draws one screen. Some branches
	 * also advance counters and change state, so paint is part of the state machine, not only
	 * drawing.
	 */
	public final void paint(Graphics g) {
		if (this.state != 3) {
			g.setColor(0);
			g.fillRect(0, 0, 320, 320);
		}

		switch (state) {
		case 0://welcome
			// Anchor 20 is TOP|LEFT, so the intro image starts at the corner.
			g.drawImage(spriteSet.mainImage, 0, 0, 20);
			break;
		case -11:
			g.setColor(0xffffff);
			g.fillRect(0,0,GameMenu.screenWidth,GameMenu.screenHeight);
			// Anchor 33 is BOTTOM|HCENTER, so the sound image sits with its base at mid-screen.
			g.drawImage(spriteSet.mainImage, GameMenu.screenWidth / 2, GameMenu.screenHeight / 2, 33);
			GameCanvas.drawSoftKeys("Yes(*)", "No(#)", g);
			break;
		case -1:
			g.setColor(0xffffff);
			g.fillRect(0,0,GameMenu.screenWidth,GameMenu.screenHeight);
			// Anchor 3 is HCENTER|VCENTER, centring the loading image.
			g.drawImage(spriteSet.mainImage, GameMenu.screenWidth / 2, GameMenu.screenHeight / 2, 3);
			
			// Bar speed trace: after this increment, values 11 to 14 and 60 to 90 gain one more,
			// while values 15 to 59 have that gain taken back. So the bar moves two pixels per
			// frame in those fast bands and one elsewhere. It is drawn only for 5 to 105, where
			// the width counter - 5 runs from 0 to 100 and exactly fills the 100-pixel outline.
			counter++;
			if (counter > 105 || counter < 5) {
			} else {
				if (counter > 10 && counter <= 90) {
					counter++;
				}
				if (counter > 15 && counter <= 60) {
					counter--;
				}
				g.setColor(0xff0000);
				g.fillRect((GameMenu.screenWidth-100)/2,GameMenu.screenHeight - 10, counter - 5, 6);
				g.setColor(0);
				g.drawRect((GameMenu.screenWidth-100)/2,GameMenu.screenHeight - 10, 100, 6);
			}
			// Above 90 the counter rises by one per frame, so it lands exactly on 106 the frame
			// after the bar completes; that frame swaps in the sound prompt image and moves to
			// state -11.
			switch (counter) {
			case 106:
				spriteSet.mainImage = null;
				spriteSet.mainImage = GameMenu.loadImage("/sound");
				state = -11;
				break;
			default:
				break;
			}
			break;
		case -4://other screen
			drawBackground(g);
			// scoreCanvas must be non-null here; drawPleaseWait only switches to -4 once it is set
			// and loaded.
			this.scoreCanvas.paint(g);
			break;
		case -3:
			g.setColor(0);
			g.fillRect(0,0,GameMenu.screenWidth,GameMenu.screenHeight);
			
			// Counts up to 20 and then holds there, because reaching 21 is undone at once.
			counter++;
			switch (counter) {
			case 21:
				counter--;
			break;
			default:
				break;
			}

			break;
		case 1: {
			// Menu pages: the handler's own state picks the layout, and the drawing reads its
			// positions and item lists from the GameMenu data.
			ScreenStateHandler page = this.currentPage;
			g.setColor(0xffffff);
			g.fillRect(0, 0, GameMenu.screenWidth, GameMenu.screenHeight);
			page.canvas.drawBackground(g);
			switch (page.state) {
			case 0:
			case 99: {
				String[] items = page.canvas.gameData.menuItems;
				int top = page.canvas.gameData.cursorX;
				int textX = page.canvas.gameData.cursorY;
				for (int i = 0; i < items.length; i++) {
					// Rows are 20 pixels apart, and with anchor 17 (TOP|HCENTER) each item's
					// backdrop sits 5 pixels above its text; the selected one uses the highlight
					// image a further pixel higher. E.g. top 60, item 2: text at 95, backdrop at
					// 90, or 89 if selected.
					int imageY = top + i * 20 - 5 - 5;
					if (i == page.subLevel) {
						g.drawImage(page.canvas.spriteSet.mainImage, GameMenu.screenWidth / 2, imageY - 1, 17);
						TextRenderer.drawText(g, items[i], textX, top + i * 20 - 5, GameMenu.bgImage);
					} else {
						g.drawImage(page.image, GameMenu.screenWidth / 2, imageY, 17);
						TextRenderer.drawText(g, items[i], textX, top + i * 20 - 5, GameMenu.wallImage);
					}
				}
				break;
			}
			case 1:
			case 2:
			case 6:
			case 7:
			case 30:
				// Pages 1 and 2 show a paging arrow chosen by pageIndex; page 7 draws its Yes/No
				// strip at a height set by the menu data's flag; pages 6 and 30 draw only the
				// background.
				switch (page.state) {
				case 1:
				case 2:
					ScreenStateHandler.drawArrow(g, pageIndex, GameMenu.screenWidth / 2, 190);
					break;
				case 7:
					g.setColor(0);
					g.fillRect(0, GameMenu.screenHeight - 15, GameMenu.screenWidth, 15);
					TextRenderer.drawTextLeft(g, "No(#)", GameMenu.screenWidth - 2,
							GameMenu.screenHeight - page.canvas.gameData.flag, GameMenu.wallImage);
					TextRenderer.drawTextRight(g, "Yes(*)", 2,
							GameMenu.screenHeight - page.canvas.gameData.flag, GameMenu.wallImage);
					break;
				default:
					break;
				}
				break;
			case 3: {
				// top of the score table depends on the handset layout
				int top = 0;
				if (GameMenu.deviceModel.equals("N60") || GameMenu.deviceModel.equals("M2")|| GameMenu.deviceModel.equals("S4")) {
					top = 32;
				} else if (GameMenu.deviceModel.equals("N240_320") || GameMenu.deviceModel.equals("M3")|| GameMenu.deviceModel.equals("S3")) {
					top = 62;
				} else if (GameMenu.deviceModel.equals("N40") || GameMenu.deviceModel.equals("S1")|| GameMenu.deviceModel.equals("SE1")) {
				} else if (GameMenu.deviceModel.equals("N40_128_160")|| GameMenu.deviceModel.equals("S2")) {
					top = 10;
				} else if (GameMenu.deviceModel.equals("BB_320_240")
						|| GameMenu.deviceModel.equals("N320_240")
						|| GameMenu.deviceModel.equals("M320_240")
						|| GameMenu.deviceModel.equals("S320_240")) {
					top = 95;
				} else {
					GameMenu.deviceModel.equals("BB_240_260");
				}
				// Three equal columns across the screen width less 40; e.g. width 240 gives
				// 66-pixel columns and a 198-pixel table starting at x 21. The six bands are 17
				// pixels apart and 20 tall, so they overlap by 3: a black header, then alternating
				// greys. The 102-pixel divider (6 × 17) splits rank from score.
				int columnWidth = (GameMenu.screenWidth-40)/ 3;
				for (int row = 0; row <= 5; row++) {
					if (row == 0) {
						g.setColor(0);
					} else if (row % 2 == 1) {
						g.setColor(62, 62, 62);
					} else {
						g.setColor(42, 42, 42);
					}
					g.fillRect((GameMenu.screenWidth - columnWidth * 3) / 2, row * 17 + top, columnWidth * 3, 20);
				}
				g.setColor(0xffffff);
				g.fillRect((GameMenu.screenWidth - columnWidth * 3) / 2 + columnWidth, top, 1, 102);
				TextRenderer.drawText(g, "Top Score", GameMenu.screenWidth / 2, top - 9, GameMenu.bgImage);
				TextRenderer.drawText(g, "Rank", (GameMenu.screenWidth - columnWidth * 3) / 2 + columnWidth / 2,
						top + 5, GameMenu.wallImage);
				TextRenderer.drawText(g, "Score", (GameMenu.screenWidth - columnWidth * 3) / 2 + columnWidth * 2,
						top + 5, GameMenu.wallImage);
				g.setColor(0xffffff);
				for (int i = 0; i < 5; i++) {
					TextRenderer.drawText(g, (i + 1)+"", (GameMenu.screenWidth - columnWidth * 3) / 2 + columnWidth / 2,
							i * 17 + top + 20, GameMenu.wallImage);
					// Scores come straight from the midlet's array, so it must hold at least five
					// entries.
					TextRenderer.drawText(g, page.canvas.midlet.scores[i]+"",
							(GameMenu.screenWidth - columnWidth * 3) / 2 + columnWidth * 2, i * 17 + top + 20,
							GameMenu.wallImage);
				}
				GameCanvas.drawSoftKeys("", "Back(#)", g);
				break;
			}
			case 4:
			case 5:
			case 21: {
				int offset = 0;
				int line = (pageIndex - 1)* page.canvas.gameData.fontSize;
				int row = 0;
				for (; row < page.canvas.gameData.fontSize
						&& line < page.canvas.spriteSet.pageText.length; line++, row++) {
					if (row == 0) {
						if (page.state == 10) {
							offset = -25;
						} else {
							offset = 0;
						}
					} else {
						offset = 6;
					}
					offset = offset - 5;
					TextRenderer.drawText(g, page.canvas.spriteSet.pageText[line],GameMenu.screenWidth / 2,row
									* 11 + page.canvas.gameData.cursorX + offset,GameMenu.bgImage);
				}
				// After the loop, offset holds the last row's value; pages 21 and 5 override it
				// before it places the arrows below the text.
				if (page.state == 21) {
					offset = 1;
				} else if (page.state == 5) {
					offset = 0;
				}
				// No arrows when the text is exactly one page long. Otherwise the first page shows
				// arrow 0 only, the last page (pageIndex-1 equal to length/fontSize - 1) arrow 1
				// only, and middle pages both, with arrow 0 seven pixels lower. E.g. 32 lines at
				// fontSize 8: page 1 arrow 0, page 4 arrow 1, pages 2 and 3 both.
				if (page.canvas.spriteSet.pageText.length != page.canvas.gameData.fontSize) {
					if (pageIndex - 1 == 0) {
						ScreenStateHandler.drawArrow(g, 0, GameMenu.screenWidth / 2,row * 11 + page.canvas.gameData.cursorX + offset);
					} else if (pageIndex - 1 == page.canvas.spriteSet.pageText.length/ page.canvas.gameData.fontSize - 1) {
						ScreenStateHandler.drawArrow(g, 1, GameMenu.screenWidth / 2, row* 11 + page.canvas.gameData.cursorX + offset);
					} else {
						ScreenStateHandler.drawArrow(g, 1, GameMenu.screenWidth / 2, row* 11 + page.canvas.gameData.cursorX + offset);
						ScreenStateHandler.drawArrow(g, 0, GameMenu.screenWidth / 2, row* 11 + page.canvas.gameData.cursorX + offset + 7);
					}
				}

				if (page.state == 4) {
					GameCanvas.drawSoftKeys("Continue(*)", "Back(#)", g);
				} else if (page.state == 7) {
					GameCanvas.drawSoftKeys("Yes(*)", "No(#)", g);
				} else if (page.state == 21) {
					GameCanvas.drawSoftKeys("", "Back(#)", g);
				} else if (page.state == 10) {
					GameCanvas.drawSoftKeys("Back(*)", "Start(#)", g);
				} else if (page.state == 5) {
					GameCanvas.drawSoftKeys("", "Back(#)", g);
				}
				break;
			}
			// Mode list: rows 25 pixels apart from y 38, each backdrop 4 pixels above its text,
			// with the selected row in the highlight image.
			case 9:
				for (int i = 0; i < page.canvas.gameData.menuItems.length; i++) {
					int y = 10 + i * 25 + 28;
					if (i == page.subLevel) {
						g.drawImage(page.canvas.spriteSet.mainImage, GameMenu.screenWidth / 2, y - 4, 17);
						TextRenderer.drawText(g, page.canvas.gameData.menuItems[i], GameMenu.screenWidth / 2, y,
								GameMenu.bgImage);
					} else {
						g.drawImage(page.image, GameMenu.screenWidth / 2, y - 4, 17);
						TextRenderer.drawText(g, page.canvas.gameData.menuItems[i], GameMenu.screenWidth / 2, y,
								GameMenu.wallImage);
					}
				}
				break;
			case 10:
				// The same list layout as page 9, under a title line.
				TextRenderer.drawText(g, "Select A Theme", GameMenu.screenWidth / 2, 10, GameMenu.bgImage);
				for (int i = 0; i < page.canvas.gameData.menuItems.length; i++) {
					int y = 10 + i * 25 + 28;
					if (i == page.subLevel) {
						g.drawImage(page.canvas.spriteSet.mainImage, GameMenu.screenWidth / 2, y - 4, 17);
						TextRenderer.drawText(g, page.canvas.gameData.menuItems[i], GameMenu.screenWidth / 2, y,
								GameMenu.bgImage);
					} else {
						g.drawImage(page.image, GameMenu.screenWidth / 2, y - 4, 17);
						TextRenderer.drawText(g, page.canvas.gameData.menuItems[i], GameMenu.screenWidth / 2, y,
								GameMenu.wallImage);
					}
				}
				break;
			case 11: {
				// Page 11 drops the highlight image and pins cursorX at 40 before laying out text
				// 10 pixels a row: row 0 at y 20, later rows at row*10 + 32 (row 1 at 42), so the
				// title stands apart from the body.
				if (page.canvas.spriteSet.mainImage != null) {
					page.canvas.spriteSet.mainImage = null;
				}
				int offset = 30;
				page.canvas.gameData.cursorX = 40;
				int line = (pageIndex - 1) * page.canvas.gameData.fontSize;
				int row = 0;
				for (; row < page.canvas.gameData.fontSize
						&& line < page.canvas.spriteSet.pageText.length; line++, row++) {
					if (row == 0) {
						if (page.state == 10) {
							offset = -25;
						} else {
							offset = 0;
						}
					} else {
						offset = 12;
					}
					offset = offset - 20;
					TextRenderer.drawText(g, page.canvas.spriteSet.pageText[line], GameMenu.screenWidth / 2,
							row * 10 + page.canvas.gameData.cursorX + offset, GameMenu.bgImage);
				}
				if (page.canvas.spriteSet.pageText.length != page.canvas.gameData.fontSize) {
					if (pageIndex - 1 == 0) {
						ScreenStateHandler.drawArrow(g, 0, GameMenu.screenWidth / 2, row * 10 + page.canvas.gameData.cursorX + offset);
					} else if (pageIndex - 1 == page.canvas.spriteSet.pageText.length / page.canvas.gameData.fontSize - 1) {
						ScreenStateHandler.drawArrow(g, 1, GameMenu.screenWidth / 2, row * 10 + page.canvas.gameData.cursorX + offset);
					} else {
						ScreenStateHandler.drawArrow(g, 1, GameMenu.screenWidth / 2, row * 10 + page.canvas.gameData.cursorX + offset);
						ScreenStateHandler.drawArrow(g, 0, GameMenu.screenWidth / 2, row * 10 + page.canvas.gameData.cursorX + offset + 7);
					}
				}
				// Only a right-hand Next label is drawn, matching the pound key that starts play
				// from this page.
				g.setColor(0);
				g.fillRect(0, GameMenu.screenHeight - 10, GameMenu.screenWidth, 10);
				TextRenderer.drawTextLeft(g, "Next(#)", GameMenu.screenWidth, GameMenu.screenHeight - 8, GameMenu.wallImage);
				break;
			}
			default:
				break;
			}
			break;
		}
		case 11:
			// Round results: the first image with the level number beneath it, then the second
			// image with the score. A zero score offers Play Again instead of Submit, matching the
			// star-key branch in keyPressed.
			g.setColor(0);
			g.fillRect(0,0,GameMenu.screenWidth,GameMenu.screenHeight);
			this.drawBackground(g);
			g.drawImage(this.spriteSet.mainImage, GameMenu.screenWidth/ 2, GameMenu.screenHeight/ 2 - 50,33);
			this.spriteSet.drawNumber(g, this.spriteSet.digitImages, GameMenu.screenWidth/ 2, GameMenu.screenHeight/ 2 - 45, this.gameState.level, 9, 0, false);
			g.drawImage(this.spriteSet.subImage, GameMenu.screenWidth/ 2, 60, 17);
			this.spriteSet.drawNumber(g, this.spriteSet.digitImages, GameMenu.screenWidth/ 2, 80,this.gameState.score, 9, 0, false);
			if (this.gameState.score == 0) {
				GameCanvas.drawSoftKeys("Play Again(*)", "Menu(#)", g);
			} else {
				GameCanvas.drawSoftKeys("Submit(*)", "Menu(#)", g);
			}
			break;

		case 3: {
			// once a round is over, wait about 50 frames before leaving the board
			ResetHelper screen = this.introScreen;
			// The board is drawn every frame; while moveCode is positive the board is updated and
			// the end-of-round check is skipped.
			screen.canvas.spriteSet.render(g);
			if (screen.canvas.gameState.moveCode > 0) {
				screen.canvas.gameState.update();
				break;
			}
			// Both modes count frames in runLength. On frame 2 each loads its own end image; past
			// 50 the screen moves to results, loading its two images, the menu background if
			// missing, and the digit images that drawNumber uses.
			if (screen.canvas.gameState.mode == 1) {
				screen.canvas.gameState.runLength++;
				if (screen.canvas.gameState.runLength == 2) {
					screen.canvas.spriteSet.mainImage = null;
					screen.canvas.spriteSet.mainImage = GameMenu.loadImage("/tgo");
					break;
				}
				if (screen.canvas.gameState.runLength > 50) {
					screen.canvas.state = 11;
					screen.canvas.spriteSet.mainImage = null;
					screen.canvas.spriteSet.subImage = null;
					screen.canvas.spriteSet.mainImage = GameMenu.loadImage("/t_l");
					screen.canvas.spriteSet.subImage = GameMenu.loadImage("/t_s");
					if (screen.canvas.background == null) {
						screen.canvas.background = GameMenu.loadImage("/mbg");
					}
					screen.canvas.spriteSet.ensureDigitImages();
					break;
				}
			} else if (screen.canvas.gameState.mode == 0) {
				screen.canvas.gameState.runLength++;
				if (screen.canvas.gameState.runLength == 2) {
					screen.canvas.spriteSet.mainImage = null;
					screen.canvas.spriteSet.mainImage = GameMenu.loadImage("/mgo");
					break;
				}
				if (screen.canvas.gameState.runLength > 50) {
					// In mode 0 a round with no score skips results and restarts play directly;
					// runLength is then zeroed for the next round.
					if (screen.canvas.gameState.score <= 0) {
						screen.canvas.gameInit();
					} else {
						screen.canvas.state = 11;
						screen.canvas.spriteSet.mainImage = null;
						screen.canvas.spriteSet.subImage = null;
						screen.canvas.spriteSet.mainImage = GameMenu.loadImage("/t_l");
						screen.canvas.spriteSet.subImage = GameMenu.loadImage("/t_s");
						if (screen.canvas.background == null) {
							screen.canvas.background = GameMenu.loadImage("/mbg");
						}
						screen.canvas.spriteSet.ensureDigitImages();
					}
					screen.canvas.gameState.runLength = 0;
				}
			}
			break;
		}
		
		case 8:
			drawBackground(g);
			break;
			
		case 12:
			drawBackground(g);
			drawPleaseWait(g);
			break;
		case 10:
			drawBackground(g);
			// menuView must exist here; the page 7 star branch creates it before switching to
			// state 10.
			this.menuView.draw(g);
			break;

		default:
			break;
		}

	}

	/**
	 * Animates up to five dots with counter cycling 0 to 20 (counter/4 dots, e.g. 13 gives 3).
	 * Starts the ScoreLoaderThread once, on a frame where counter is 1, and switches to state -4
	 * as soon as scoreCanvas reports loaded, zeroing counter on the way out.
	 */
	private void drawPleaseWait(Graphics g) {
		TextRenderer.drawText(g,"PLEASE WAIT",GameMenu.screenWidth/2,
				GameMenu.screenHeight/2, GameMenu.bgImage);
		counter++;
		if (counter > 20) {
			counter = 0;
		}
		for (int i = 0; i < counter / 4; i++) {
			TextRenderer.drawText(g, ".",GameMenu.screenWidth / 2 - 10+ i * 5, GameMenu.screenHeight / 2 + 10,GameMenu.bgImage);
		}
		if (counter == 1 && !this.waitStarted) {
			new ScoreLoaderThread(this).start();
			this.waitStarted = true;
		}
		if (this.scoreCanvas != null && this.scoreCanvas.loaded) {
			counter = 0;
			this.state = -4;
		}
	}

	/**
	 * Key codes are first normalized by GameMenu; each check accepts a fixed number plus
	 * configurable keys from gameData. 42 and 35 are the character codes of star and pound, and 1,
	 * 2, 5, 6 and 8 equal the MIDP game-action values UP, LEFT, RIGHT, DOWN and FIRE.
	 */
	public final void keyPressed(int keyCode) {
		this.getGameAction(keyCode);
		int code = GameMenu.normalizeChar(keyCode);
		switch (state) {
		//sound
		case -11:
			// Star turns sound on (soundState 1) and pound off (2); both go on to the intro image
			// in state 0.
			if (code == 42 || code == gameData.keyStar|| code == gameData.keyLeftSoft) {
				spriteSet.mainImage = null;
				spriteSet.mainImage = GameMenu.loadImage("/intro");
				state = 0;
				gameData.soundState = 1;
				System.out.println("menu sound..");
			} else if (code == 35 || code == gameData.keyPound || code == gameData.keyRightSoft) {
				gameData.soundState = 2;
				spriteSet.mainImage = null;
				spriteSet.mainImage = GameMenu.loadImage("/intro");
				state = 0;
			}
			break;
		case 0:
			// Fire leaves the intro for the main menu page, releasing the intro image and
			// background first.
			if (code == 8 || code == gameData.keyFireAlt|| code == gameData.keyFire) {
				spriteSet.mainImage = null;
				background = null;
				currentPage = new ScreenStateHandler(this, 0);
				state = 1;
				System.gc();
			}
			break;
		case 1: {
			ScreenStateHandler page = this.currentPage;
			System.out.println("pageNo = " + page.state);
			switch (page.state) {
			// -200 returns to -20 on fire; -20 (below) enters -200 by setting the state directly,
			// with pageIndex 1 and counter 0, without showPage.
			case -200:
				if (code == 8 || code == page.canvas.gameData.keyFireAlt || code == page.canvas.gameData.keyFire) {
					page.showPage(-20);
				}
				break;
			case 1:
				// Pages 1 and 2: fire goes on (page 1 to the theme list, page 2 to the main menu).
				// Down and up switch pageIndex between 0 and 1 through setPageText, which for
				// these pages only resets fontSize before setting pageIndex.
				if (code == 8 || code == page.canvas.gameData.keyFireAlt || code == page.canvas.gameData.keyFire) {
					page.showPage(10);
					page.preparePage(10);
				} else if (code == 6 || code == page.canvas.gameData.keyDownAlt || code == page.canvas.gameData.keyDown) {
					if (pageIndex == 0) {
						page.canvas.setPageText(page.state, 1);
					}
				} else if ((code == 1 || code == page.canvas.gameData.keyUpAlt || code == page.canvas.gameData.keyUp)
						&& pageIndex == 1) {
					page.canvas.setPageText(page.state, 0);
				}
				break;
			case 2:
				if (code == 8 || code == page.canvas.gameData.keyFireAlt || code == page.canvas.gameData.keyFire) {
					page.showPage(0);
				} else if (code == 6 || code == page.canvas.gameData.keyDownAlt || code == page.canvas.gameData.keyDown) {
					if (pageIndex == 0) {
						page.canvas.setPageText(page.state, 1);
					}
				} else if ((code == 1 || code == page.canvas.gameData.keyUpAlt || code == page.canvas.gameData.keyUp)
						&& pageIndex == 1) {
					page.canvas.setPageText(page.state, 0);
				}
				break;
			case 3:
				if (code == 35 || code == page.canvas.gameData.keyPound || code == page.canvas.gameData.keyRightSoft) {
					page.showPage(0);
				} else if (code == 8 || code == page.canvas.gameData.keyFireAlt || code == page.canvas.gameData.keyFire) {
					page.showPage(0);
				}
				break;
			case 4:
				// Page 4: pound returns to the menu, and star starts the score download by moving
				// to state 12.
				if (code == 35 || code == page.canvas.gameData.keyPound || code == page.canvas.gameData.keyRightSoft) {
					page.showPage(0);
				} else if (code == 42 || code == page.canvas.gameData.keyStar || code == page.canvas.gameData.keyLeftSoft) {
					page.canvas.state = 12;
				}
				break;
			case 6:
				// Page 6 reacts to any key.
				page.showPage(66);
				page.canvas.state = 6;
				break;
			case 7:
				// Page 7: star prepares the name form for submission (configure true) and opens
				// the country picker in state 10. Pound configures without submitting, calls
				// resetAndSave and returns to the menu. In both, the score travels through
				// pageIndex.
				if (code == 42 || code == page.canvas.gameData.keyStar || code == page.canvas.gameData.keyLeftSoft) {
					if (page.canvas.menuView == null) {
						page.canvas.menuView = new MenuView(page.canvas);
					}
					if (page.canvas.nameForm == null) {
						page.canvas.nameForm = new NameEntryForm(page.canvas.midlet);
					}
					pageIndex = page.canvas.gameState.score;
					page.canvas.nameForm.configure(true, pageIndex);
					page.canvas.state = 10;
				} else if (code == 35 || code == page.canvas.gameData.keyPound || code == page.canvas.gameData.keyRightSoft) {
					if (page.canvas.nameForm == null) {
						page.canvas.nameForm = new NameEntryForm(page.canvas.midlet);
					}
					pageIndex = page.canvas.gameState.score;
					page.canvas.nameForm.configure(false, pageIndex);
					page.canvas.nameForm.resetAndSave();
					page.showPage(0);
					page.canvas.state = 1;
				}
				break;
			default:
				// Volume keys act only on the main page with item 2 highlighted and sound on;
				// music is resumed so the new level is heard.
				if (page.state == 0 && page.subLevel == 2 && page.canvas.gameData.soundState == 1) {
					if (code == 2 || code == page.canvas.gameData.keyLeftAlt || code == page.canvas.gameData.keyLeft) {
						GameMenu.volumeDown();
						page.canvas.gameData.resumeMusic();
					} else if (code == 5 || code == page.canvas.gameData.keyRightAlt || code == page.canvas.gameData.keyRight) {
						GameMenu.volumeUp();
						page.canvas.gameData.resumeMusic();
					}
				}
				if (code == 8 || code == page.canvas.gameData.keyFireAlt || code == page.canvas.gameData.keyFire) {
					switch (page.state) {
					case -20:
						switch (page.subLevel) {
						case 0:
							page.showPage(0);
							break;
						default:
							page.canvas.counter = 0;
							pageIndex = 1;
							page.state = -200;
							break;
						}
						break;
					case 0:
						// Main page items: 0 mode list, 1 instructions, 2 score table, 3 global
						// score prompt, 4 about text, 5 stop music and exit.
						switch (page.subLevel) {
						case 0:
							page.showPage(9);
							page.preparePage(9);
							break;
						case 1:
							page.showPage(21);
							break;
						case 2:
							page.showPage(3);
							break;
						case 3:
							page.showPage(4);
							break;
						case 4:
							page.showPage(5);
							break;
						case 5:
							page.canvas.gameData.stopMusic();
							page.canvas.midlet.exitGame();
							break;
						default:
							break;
						}
						break;
					case 5:
					case 21:
						page.showPage(0);
						break;
					case 9:
						// The highlighted mode index becomes the board mode, which the round-end
						// logic in paint reads as 0 or 1.
						page.canvas.gameState.mode = page.subLevel;
						page.showPage(10);
						page.preparePage(10);
						break;
					case 10:
						page.showPage(11);
						break;
					case 30:
						page.canvas.state = 3;
						pageIndex = 0;
						break;
					case 99:
						// Page 99: 0 resumes play, 1 restarts it, 2 frees play resources and
						// returns to the main menu, 3 exits.
						switch (page.subLevel) {
						case 0:
							page.canvas.state = 3;
							page.canvas.ready = false;
							break;
						case 1:
							page.canvas.gameInit();
							break;
						case 2:
							page.canvas.releaseScreens();
							page.canvas.spriteSet.releaseOverlay();
							page.canvas.currentPage.showPage(0);
							page.canvas.state = 1;
							break;
						case 3:
							page.canvas.midlet.exitGame();
							break;
						default:
							break;
						}
						break;
					case 211:
					case 212:
						page.showPage(21);
						break;
					default:
						break;
					}
				} else if (code == 6 || code == page.canvas.gameData.keyDownAlt || code == page.canvas.gameData.keyDown) {
					switch (page.state) {
					case 0:
					case 9:
					case 10:
					case 99:
						// Lists wrap: with 6 items, down from 5 gives 0, and up from 0 gives -1 +
						// 6 = 5.
						page.subLevel = (page.subLevel + 1) % page.canvas.gameData.menuItems.length;
						break;
					case 5:
					case 11:
					case 21:
						// Paging stops at length/fontSize pages; e.g. 32 lines at 8 per page let
						// pageIndex reach 4. Up never goes below 1.
						if (pageIndex <= page.canvas.spriteSet.pageText.length / page.canvas.gameData.fontSize - 1) {
							pageIndex++;
						}
						System.out.println("55----55");
						break;
					case 30:
						// Page 30 uses pageIndex as a two-way choice: down sets 2, up sets 1, and
						// fire starts play.
						pageIndex = 2;
						break;
					default:
						break;
					}
				} else if (code == 1 || code == page.canvas.gameData.keyUpAlt || code == page.canvas.gameData.keyUp) {
					switch (page.state) {
					case 0:
					case 9:
					case 10:
					case 99:
						if (--page.subLevel < 0) {
							page.subLevel += page.canvas.gameData.menuItems.length;
						}
						break;
					case 5:
					case 11:
					case 21:
						if (pageIndex > 1) {
							pageIndex--;
						}
						System.out.println("5555");
						break;
					case 30:
						pageIndex = 1;
						break;
					default:
						break;
					}
				} else if (code == 35 || code == page.canvas.gameData.keyPound || code == page.canvas.gameData.keyRightSoft) {
					if (page.state == 5 || page.state == 21 || page.state == 3) {
						page.showPage(0);
					} else if (page.state == 11) {
						// Pound on page 11 starts play: moveCode is set to 1, which paint treats
						// as the board still updating, then music stops, the overlay is freed,
						// gameInit switches to state 3, and the menu items are dropped.
						pageIndex = 0;
						page.canvas.gameState.moveCode = 1;
						page.canvas.gameData.stopMusic();
						page.canvas.spriteSet.releaseOverlay();
						page.canvas.gameInit();
						page.canvas.gameData.menuItems = null;
						System.out.println("game start...");
						System.out.println("selectIndex = " + page.subLevel);
						System.out.println("gc.mode2 = " + page.canvas.gameState.mode + ",gametime="
								+ page.canvas.gameState.gameTime);
					}
				}
				// Star returns any page handled here to the main page, after the branches above
				// have run.
				if (code == 42 || code == page.canvas.gameData.keyStar || code == page.canvas.gameData.keyLeftSoft) {
					page.showPage(0);
				}
				break;
			}
			break;
		}
		case -3:
			if (code == 8 || code == gameData.keyFireAlt|| code == gameData.keyFire) {
				// In state -3, fire returns to the menu if the page handler is in state -99, and
				// otherwise restarts play.
				if (this.currentPage.state == -99) {
					this.currentPage.showPage(0);
				} else {
					gameInit();
				}
			}
			break;
		case 3:
			// During play every key goes to the board; keyReleased clears its direction.
			this.introScreen.canvas.gameState.onKey(code);
			break;

		case 8:
			break;
		case -4:
			// Fire leaves the score screen for the menu and drops scoreCanvas. It also clears
			// waitStarted, so the next visit to state 12 starts a fresh loader. Other keys go to
			// scoreCanvas.
			if (code == 8 || code == gameData.keyFireAlt|| code == gameData.keyFire) {
				state = 1;
				currentPage.showPage(0);
				scoreCanvas = null;
				waitStarted = false;
			} else {
				scoreCanvas.keyPressed(code);
			}
			break;
		case -10: 
			if (code == 8 || code == gameData.keyFireAlt|| code == gameData.keyFire) {
				state = 1;
				spriteSet.mainImage = null;
			}
			break;
		case 10: {
			MenuView view = this.menuView;
			// Country picker grid: left and right wrap row over 0 to 25 and reset column; up and
			// down wrap column within entries[row]; fire stores the chosen entry as the midlet's
			// country and shows the name form.
			if (code == 2 || code == view.canvas.gameData.keyLeftAlt || code == view.canvas.gameData.keyLeft) {
				view.row = view.row <= 0 ? view.row + 25 : view.row - 1;
				view.column = 0;
			} else if (code == 5 || code == view.canvas.gameData.keyRightAlt || code == view.canvas.gameData.keyRight) {
				view.row = view.row >= 25 ? 0 : view.row + 1;
				view.column = 0;
			} else if (code == 1 || code == view.canvas.gameData.keyUpAlt || code == view.canvas.gameData.keyUp) {
				view.column = view.column <= 0 ? view.column + (view.entries[view.row].length - 1) : view.column - 1;
			} else if (code == 6 || code == view.canvas.gameData.keyDownAlt || code == view.canvas.gameData.keyDown) {
				view.column = view.column >= view.entries[view.row].length - 1 ? 0 : view.column + 1;
			} else if (code == 8 || code == view.canvas.gameData.keyFireAlt || code == view.canvas.gameData.keyFire) {
				view.canvas.midlet.country = view.entries[view.row][view.column];
				view.canvas.showNameForm();
			}
			break;
		}
		case 11:
			if (code == 42 || code == gameData.keyStar|| code == gameData.keyLeftSoft) {
				// Results screen: star submits a positive score through the name form with a fixed
				// default country, or restarts play when the score is zero. Pound saves without
				// submitting and returns to the main menu, building the page handler and
				// background if absent.
				if (this.gameState.score > 0) {
					if (this.nameForm == null) {
						this.nameForm = new NameEntryForm(midlet);
					}
					pageIndex = this.gameState.score;
					this.nameForm.configure(true, pageIndex);
					midlet.country = "CHINA";
					showNameForm();
				} else {
					gameInit();
				}
			} else if (code == 35 || code == gameData.keyPound || code == gameData.keyRightSoft) {
				if (this.nameForm == null) {
					this.nameForm = new NameEntryForm(midlet);
				}
				pageIndex = this.gameState.score;
				this.nameForm.configure(false, pageIndex);
				this.nameForm.resetAndSave();
				if (this.currentPage == null) {
					this.currentPage = new ScreenStateHandler(this, 0);
				} else {
					this.currentPage.showPage(0);
				}
				if (this.background == null) {
					this.background =  GameMenu.loadImage("/mbg");
				}
				System.out.println("go to menu");
				state = 1;
			}
			break;

		default:
			break;
		}
	}

	public final void keyReleased(int Code) {
		switch (this.state) {
		case 3:
			// Releasing any key during play stops movement by zeroing the board direction.
			this.introScreen.canvas.gameState.direction = 0;
			break;
		}
	}

	public final void drawBackground(Graphics g) {
		// Draws at y 0 on page 11 and 10 pixels higher on other pages; currentPage and background
		// must already be set.
		if (this.currentPage.state == 11) {
			g.drawImage(this.background, 0, 0,20);
		} else {
			g.drawImage(this.background, 0, -10,20);
		}
	}

	/*
	 * pageNo selects the text of a page, pageNum becomes the current pageIndex
	 */
	final void setPageText(int pageNo, int pageNum) {
		// Defaults to 11 lines per page, while pages 5 and 21 use 8. Text changes only while state
		// is 1, but pageIndex is set to pageNum in every case.
		gameData.fontSize = 11;
		switch (this.state) {
		case 1:
			switch (pageNo) {
			
			case 4:
				this.spriteSet.pageText = null;
				this.spriteSet.pageText = (new String[]{
						"Global Scorecard",
						"Retrieval Of Global",
						"Scorecard Depends  ",
						"On Carrier Network ",
						"And Handset        ",
						"Compatibility      ",
						"",
						"",
						"",
						"",
						"" });
				break;
			case 5:
				gameData.fontSize = 8;
				this.spriteSet.pageText = null;
				this.spriteSet.pageText = (new String[]{
						"About Gemora",
						"Gemora specializes    ",
						"in polished diamonds  ",
						"of all sorts from     ",
						"brilliant cut to fancy",
						"cut to the more       ",
						"contemporary cut. With",
						"a heritage of more    ",
						"About Gemora",
						"than 70 years in the  ",
						"business, Gemora has  ",
						"established itself as ",
						"one of the top diamond",
						"suppliers in the      ",
						"world. Part of the    ",
						"Gemora Group, it      ",
						"About Gemora",
						"prides itself as      ",
						"being socially        ",
						"responsible dealing   ",
						"only in conflict free ",
						"and ethically mined   ",
						"diamonds. To find out ",
						"more please visit:    ",
						"About Gemora",
						"www.gemora.example    ",
						"",
						"",
						"",
						"",
						"",
						""
						});
				break;
			case 10:
				this.spriteSet.pageText = null;
				this.spriteSet
						.pageText = (new String[]{
								"",
								"As the Roman legions ",
								"marched their way through",
								"most of the civilized ",
								"world, conquering and laying",
								"waste to the land, it was ",
								"only a small band of men ",
								"known as 'The guardians of",
								"the scepter' who stood in ",
								"their way, fierce defenders",
								"of the Golden Scepter,",
								"",
								"whose magical powers would",
								"make the Roman legions ",
								"unstoppable. As a guardian",
								"of the scepter, it is up",
								"to you to stop the Roman",
								"legions...",
								"",
								"",
								"",
								"" });

				break;
			case 21:
				gameData.fontSize = 8;
				this.spriteSet.pageText = null;
				this.spriteSet
						.pageText = (new String[]{
								
								"   Instructions",
								"Use your mobile keypad",
								"2,4,6,8 to control    ",
								"the cursor on the     ",
								"screen. Press 5 to    ",
								"select a  highlighted ",
								"diamond.              ",
								"",
								"   Instructions",
								"Normal Mode",
								"The bar at the bottom ",
								"increases with each   ",
								"correct move. When the",
								"bar is full, you move ",
								"on to the next level. ",
								"",
								"   Instructions",
								"Time Mode",
								"The game ends when the",
								"time bar at the bottom",
								"of the screen runs    ",
								"out. Each successful  ",
								"move adds some time to",
								"the bar. Fill up the  ",
								"   Instructions",
								"Time Mode",
								"bar to move to the    ",
								"next level.           ",
								"",
								"",
								"",
								""});
				 
				System.out.println("instricoution...");
				break;
			
			default:
				break;
			}
			break;

		default:
			break;
		}

		pageIndex = pageNum;
	}

	/**
	 * Returns the display to the midlet's canvas on the main menu page. The high-score object is
	 * released only if a name form existed; then both forms, the picker and submitForm are
	 * dropped.
	 */
	public final void showMenu() {
		pageIndex = 0;
		this.state = 1;
		if (this.currentPage == null) {
			this.currentPage = new ScreenStateHandler(this, 0);
		} else {
			this.currentPage.showPage(0);
		}
		this.midlet.display.setCurrent(this.midlet.canvas);
		if (this.nameForm != null && this.midlet.highScores != null) {
			this.midlet.highScores.release();
		}
		this.midlet.highScores = null;
		this.nameForm = null;
		this.menuView = null;
		this.midlet.submitForm = null;
		System.gc();
	}

	/**
	 * Draws a 10-pixel black strip along the bottom, with the left label placed from x 2 and the
	 * right label at screenWidth - 2, both 8 pixels above the bottom edge.
	 */
	static void drawSoftKeys(String left, String right, Graphics g) {
		g.setColor(0);
		g.fillRect(0, GameMenu.screenHeight- 10, GameMenu.screenWidth,10);
		TextRenderer.drawTextRight(g, left, 2, GameMenu.screenHeight- 8, GameMenu.wallImage);
		TextRenderer.drawTextLeft(g, right, GameMenu.screenWidth- 2, GameMenu.screenHeight - 8, GameMenu.wallImage);
	}
	
	/**
	 * Hands the display to the name form, which callers create first.
	 */
	public final void showNameForm() {
	
		 midlet.display.setCurrent(nameForm);
		
	}

}
