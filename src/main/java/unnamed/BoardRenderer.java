/*
 * Draws one frame of the gem-swapping board and its HUD from the state held in a GameBoard, and
 * manages the images that drawing needs. render reads the board's phase, grid cells, cursor, slots
 * and counters, and sends each board gem to drawCell, which picks a tile set by gem type and a
 * frame by mode. drawNumber lays out digit images for the level, the score and the floating bonus.
 * render also advances animation counters on the GameBoard (cell bonus and delta, and combo), so
 * it must run once per displayed frame. loadImages and loadLevelImages must run before render,
 * because render and drawCell draw from the fields they fill; releaseImages and releaseOverlay
 * drop images to free memory.
 */
package unnamed;

import game.TextRenderer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardRenderer {
    /**
     * Source of all drawing state. The no-argument constructor leaves it null, so render,
     * drawCell, loadLevelImages and onMenuSelect need the other constructor.
     */
    private GameBoard game;

    /**
     * Pixel size of one grid cell. Both constructors set 16, and drawCell turns grid coordinates
     * into screen positions with it.
     */
    int cellWidth;
    int cellHeight;
    public String[] pageText;
    /**
     * Loop indices for render's grid pass, held as fields; row is the first grid index, which
     * drawCell treats as the horizontal coordinate.
     */
    private int row;
    private int col;
    /**
     * Horizontal shift of the board, reset to -3 at the start of every render before any cell is
     * drawn.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Number of digits laid out by the most recent drawNumber call.
     */
    private int digitCount;
    /**
     * Centered overlay, drawn when moveCode is -2, or when moveCode is -1 and runLength is at
     * least 5; it is assigned outside this class and dropped by releaseOverlay.
     */
    public Image mainImage;
    public Image subImage;
    private Image background;
    /**
     * Three-frame tile sets for gem types 1 to 7 in order (tileSet7 is the seventh), filled by
     * loadLevelImages; drawCell's mode selects the frame.
     */
    private Image[] tileSet1;
    private Image[] tileSet2;
    private Image[] tileSet3;
    private Image[] tileSet4;
    private Image[] tileSet5;
    private Image[] tileSet6;
    /**
     * One image per entry of game.slots, indexed the same way.
     */
    private Image[] spriteImages;
    private Image centerImage;
    private Image playerFacingUp;
    private Image playerFacingDown;
    private Image playerFacingLeft;
    private Image playerFacingRight;
    private Image plusImage;
    private Image timerImage;
    private Image markerImage;
    private Image panelBackground;
    private Image diamondImage;
    private Image labelImage;
    /**
     * Digits 0 to 9 for the floating bonus; ensureDigitImages can restore them after
     * releaseImages.
     */
    public Image[] digitImages;
    /**
     * Digits 0 to 9 for the level and score in the bottom panel.
     */
    private Image[] scoreDigits;
    private Image[] tileSet7;

    public BoardRenderer(GameBoard game) {
        this.cellWidth = 16;
        this.cellHeight = 16;
        this.digitCount = 0;
        this.game = game;
    }

    /**
     * Leaves game null, so only drawNumber and the image loading and releasing methods other than
     * loadLevelImages can run on an instance built this way.
     */
    public BoardRenderer() {
        this.cellWidth = 16;
        this.cellHeight = 16;
        this.digitCount = 0;
    }

    /**
     * Paints a full frame back to front: background, gems, slot sprites, cursor, floating bonus,
     * overlays, HUD, then any pause or menu layer.
     */
    public final void render(Graphics g) {
        // Clears the whole 128x160 area before clipping to the screen, so nothing from the
        // previous frame survives.
        g.setColor(0);
        g.fillRect(0, 0, 128, 160);
        g.setClip(0, 0, GameMenu.screenWidth, GameMenu.screenHeight);

        // When the cursor is in row 4 or lower, everything after this point is drawn 30 pixels
        // higher; the menu position below adds the 30 back.
        if (this.game.cursor.max >= 4) {
            g.translate(0, -30);
        } else {
            g.translate(0, 0);
        }

        // Anchor 20 is TOP|LEFT, so the background starts at the translated origin.
        g.drawImage(this.background, 0, 0, 20);
        this.offsetX = -3;
        this.offsetY = 0;
        // Phase 1 draws only the cells flagged as falling; phase 2 draws the swap animation and
        // every other cell.
        switch (this.game.phase) {
            case 1:
                switch (this.game.subPhase) {
                    // Sub-phase 2 walks the grid with the first index in the inner loop and then
                    // falls through to default's break; sub-phases 1 and 3 use the opposite order.
                    // Both passes visit all 64 cells and differ only in the order in which
                    // overlapping images are drawn.
                    case 2:
                        for (int outer = 0; outer < 8;
                                ++outer) {
                            for (int inner = 0; inner < 8;
                                    ++inner) {
                                if (this.game.grid[inner][outer].falling ==
                                        1) {
                                    this.drawCell(g, inner, outer, 0, 0, 0);
                                }
                            }
                        }
                    default:
                        break;
                    case 1:
                    case 3:
                        for (int outer = 0; outer < 8;
                                ++outer) {
                            for (int inner = 0; inner < 8;
                                    ++inner) {
                                if (this.game.grid[outer][inner].falling ==
                                        1) {
                                    this.drawCell(g, outer, inner, 0, 0, 0);
                                }
                            }
                        }
                }
                break;
            case 2:
                int partnerCol = -1;
                int partnerRow = -1;
                // swapping is 1 whenever a swap direction is set; when it is 0, the grid pass
                // below skips no cell.
                int swapping = 0;
                if (this.game.lastDirection > 0) {
                    swapping = 1;
                }

                // Draw the two swapping gems shifted by the slide offset
                switch (this.game.lastDirection) {
                    // Direction 1 moves the cursor gem down by slideOffset and moves the partner
                    // at cursor.max + 1 up by the same amount; direction 2 reverses this
                    // vertically, and directions 3 and 4 do the same horizontally with the partner
                    // at cursor.min plus or minus 1. The partner coordinates are kept so that the
                    // grid pass skips both animated cells.
                    case 1:
                        this.drawCell(g, this.game.cursor.min, this.game.cursor.max, 0, 0, this.game.slideOffset);
                        this.drawCell(g, this.game.swapCol, this.game.swapRow, 0, 0, -this.game.slideOffset);
                        partnerCol = this.game.cursor.min;
                        partnerRow = this.game.cursor.max + 1;
                        break;
                    case 2:
                        this.drawCell(g, this.game.cursor.min, this.game.cursor.max, 0, 0, -this.game.slideOffset);
                        this.drawCell(g, this.game.swapCol, this.game.swapRow, 0, 0, this.game.slideOffset);
                        partnerCol = this.game.cursor.min;
                        partnerRow = this.game.cursor.max - 1;
                        break;
                    case 3:
                        this.drawCell(g, this.game.cursor.min, this.game.cursor.max, 0, this.game.slideOffset, 0);
                        this.drawCell(g, this.game.swapCol, this.game.swapRow, 0, -this.game.slideOffset, 0);
                        partnerCol = this.game.cursor.min + 1;
                        partnerRow = this.game.cursor.max;
                        break;
                    case 4:
                        this.drawCell(g, this.game.cursor.min, this.game.cursor.max, 0, -this.game.slideOffset, 0);
                        this.drawCell(g, this.game.swapCol, this.game.swapRow, 0, this.game.slideOffset, 0);
                        partnerCol = this.game.cursor.min - 1;
                        partnerRow = this.game.cursor.max;
                }

                for (this.row = 0; this.row < 8; ++this.row) {
                    for (this.col = 0; this.col < 8; ++this.col) {
                        // Skip the cells that are being drawn by the swap animation
                        if (swapping == 0 || (this.row != this.game.cursor.min || this.col != this.game.cursor.max) && (this.row != partnerCol || this.col != partnerRow)) {
                            // Cells in state 1 animate: bonus counts 0 to 3, and each wrap
                            // advances delta, so delta steps once every four render calls. Because
                            // this runs inside render, the animation speed follows the frame rate.
                            if (this.game.grid[this.row][this.col].state == 1) {
                                if (this.game.grid[this.row][this.col].bonus < 3) {
                                    ++this.game.grid[this.row][this.col].bonus;
                                } else {
                                    ++this.game.grid[this.row][this.col].delta;
                                    this.game.grid[this.row][this.col].bonus = 0;
                                }

                                // The selection marker sits above the cursor cell only while
                                // cursor.state is not 1. It rises one pixel per bonus step, up to
                                // 3 pixels, then snaps back.
                                if (this.row == this.game.cursorY && this.col == this.game.cursorX && this.game.cursor.state !=
                                        1) {
                                    g.drawImage(this.markerImage, this.offsetX + this.row * this.cellHeight + 14, 0 + this.col * this.cellWidth - 20 - this.game.grid[this.row][this.col].bonus, 17);
                                }
                            }

                            // delta picks the frame: 0 gives frame 0, 1 and 3 give frame 1, and 2
                            // gives frame 2, so the sequence runs 0,1,2,1. At 4, delta resets to 0
                            // and frame 0 is drawn in the same pass. Any other value draws nothing
                            // for that cell.
                            switch (this.game.grid[this.row][this.col].delta) {
                                case 0:
                                    this.drawCell(g, this.row, this.col, 0, 0, 0);
                                    break;
                                case 1:
                                case 3:
                                    this.drawCell(g, this.row, this.col, 1, 0, 0);
                                    break;
                                case 2:
                                    this.drawCell(g, this.row, this.col, 2, 0, 0);
                                    break;
                                case 4:
                                    this.game.grid[this.row][this.col].delta = 0;
                                    this.drawCell(g, this.row, this.col, 0, 0, 0);
                            }
                        }
                    }
                }
        }

        // Each of the six slots holds x, y and a visibility flag; only entries whose third value
        // is 1 are drawn, anchored top-left.
        for (int i = 0; i < 6; ++i) {
            if (this.game.slots[i][2] == 1) {
                g.drawImage(this.spriteImages[i], this.game.slots[i][0], this.game.slots[i][1], 20);
            }
        }

        // The cursor sprite follows cursor.state: states 0 and 1 have their own images. States 2
        // and 3 choose left or right art by swap direction, drawn at the cursor cell for
        // directions 1 and 3 and at the swap cell for 2 and 4. Any other state draws no cursor.
        switch (this.game.cursor.state) {
            case 0:
                g.drawImage(this.playerFacingUp, this.offsetX + this.game.cursor.min * this.cellWidth, 0 + this.game.cursor.max * this.cellHeight - 2, 20);
                break;
            case 1:
                g.drawImage(this.playerFacingDown, this.offsetX + this.game.cursor.min * this.cellWidth, 0 + this.game.cursor.max * this.cellHeight - 2, 20);
                break;
            case 2:
            case 3:
                switch (this.game.lastDirection) {
                    case 1:
                        g.drawImage(this.playerFacingLeft, this.offsetX + this.game.cursor.min * this.cellWidth, 0 + this.game.cursor.max * this.cellHeight - 2, 20);
                        break;
                    case 2:
                        g.drawImage(this.playerFacingLeft, this.offsetX + this.game.swapCol * this.cellWidth, 0 + this.game.swapRow * this.cellHeight - 2, 20);
                        break;
                    case 3:
                        g.drawImage(this.playerFacingRight, this.offsetX + this.game.cursor.min * this.cellWidth, 0 + this.game.cursor.max * this.cellHeight - 2, 20);
                        break;
                    case 4:
                        g.drawImage(this.playerFacingRight, this.offsetX + this.game.swapCol * this.cellWidth, 0 + this.game.swapRow * this.cellHeight - 2, 20);
                }
        }

        // The bonus text's y is animY plus combo, and combo drops by one each frame, so the text
        // rises one pixel per frame until combo reaches -40.
        if (this.game.busy && this.game.combo > -40) {
            g.drawImage(this.plusImage, this.game.animX - 30, this.game.animY + this.game.combo, 20);
            this.drawNumber(g, this.digitImages, this.game.animX, this.game.animY + this.game.combo, this.game.lastBonus, 9, 0, false);
            --this.game.combo;
        }

        // Once progress reaches the goal, the center image shows until combo reaches -60. If the
        // bonus above is also showing, combo drops by two in that frame.
        if (this.game.progress >= this.game.goal && this.game.combo > -60) {
            g.drawImage(this.centerImage, GameMenu.screenWidth / 2, GameMenu.screenHeight / 2, 3);
            --this.game.combo;
        }

        if (this.game.moveCode == -2) {
            g.drawImage(this.mainImage, GameMenu.screenWidth /
                    2, GameMenu.screenHeight / 2, 3);
        }

        // Anchor 36 is BOTTOM|LEFT, so the panel's bottom edge is at y 158; level and score digits
        // are drawn with gap 3.
        g.drawImage(this.panelBackground, 0, 158, 36);
        g.drawImage(this.labelImage, 39, 134, 20);
        this.drawNumber(g, this.scoreDigits, 52, 134, this.game.level, 3, 0, false);
        this.drawNumber(g, this.scoreDigits, 111, 134, this.game.score, 3, 0, false);
        // The timer image is clipped to progress / 4 pixels wide (progress 200 shows 50 pixels),
        // and the clip is then widened back to the screen width.
        g.setClip(33, 148, this.game.progress / 4, 8);
        g.drawImage(this.timerImage, 35, 148, 20);
        g.setClip(0, 0, GameMenu.screenWidth, 160);
        // The diamond tracks the bar's end at 36 + progress / 4, so progress 200 puts it at x 86.
        // It is pinned at x 126 once progress exceeds the goal.
        if (this.game.progress <= this.game.goal) {
            g.drawImage(this.diamondImage,
                    62 + this.game.progress / 4 - 26, 134, 17);
        } else {
            g.drawImage(this.diamondImage, 126, 134, 17);
        }

        if (game.moveCode == -1 && game.runLength >= 5) {
            g.drawImage(mainImage, GameMenu.screenWidth / 2, GameMenu.screenHeight / 2, 3);
        }

        // State -3 paints a black band with PAUSE and returns; state -2 lists the canvas menu
        // items.
        switch (game.state) {
            case -3:
                g.setColor(0);
                g.fillRect(0, GameMenu.screenHeight / 2 - 18, GameMenu.screenWidth, 20);
                TextRenderer.drawText(g, "PAUSE", GameMenu.screenWidth / 2, GameMenu.screenHeight / 2 - 11, GameMenu.wallImage);
                return;
            case -2:
                // menuY reserves 16 pixels per item, so 4 items on a 160-pixel screen start at 160
                // - 5 - 64 = 91. Adding 30 cancels the earlier translate when the board is
                // shifted.
                int menuY = GameMenu.screenHeight - 5 - (this.game.canvas.menuItems.length << 4);
                if (this.game.cursor.max >= 4) {
                    menuY += 30;
                }

                for (int item = 0; item < this.game.canvas.menuItems.length; ++item) {
                    // The selected item gets a red band (0xFF0000) and is passed GameMenu.bgImage;
                    // the other items get a black band and GameMenu.wallImage.
                    if (item == this.game.menuIndex) {
                        g.setColor(16711680);
                        g.fillRect(0, menuY + item * 18 - 4, 100, 18);
                        TextRenderer.drawTextRight(g, this.game.canvas.menuItems[item], 5, menuY + item * 18, GameMenu.bgImage);
                    } else {
                        g.setColor(0);
                        g.fillRect(0, menuY + item * 18 - 4, 100, 18);
                        TextRenderer.drawTextRight(g, this.game.canvas.menuItems[item], 5, menuY + item * 18, GameMenu.wallImage);
                    }
                }
        }

    }

    /**
     * Draws the gem at grid column x, row y with frame mode 0 to 2, shifted by offX and offY. With
     * top-centre anchoring and offsetX -3, column 2 centres at -3 + 32 + 11 = 40, and row 0 has
     * its top at y 2. Gem values outside 1 to 7 draw nothing.
     */
    private void drawCell(Graphics g, int x, int y, int mode, int offX, int offY) {
        int drawX = offX + (this.offsetX + x * this.cellWidth + 11);
        int drawY = offY + (0 + y * this.cellHeight + 2);
        switch (this.game.grid[x][y].gem) {
            case 1:
                g.drawImage(this.tileSet1[mode], drawX, drawY, 17);
                return;
            case 2:
                g.drawImage(this.tileSet2[mode], drawX, drawY, 17);
                return;
            case 3:
                // When hint is 1, gems 3, 4 and 5 are drawn 2, 2 and 1 pixels lower; gem 6 drops 2
                // pixels only when hint is 3.
                if (this.game.hint == 1) {
                    drawY += 2;
                }

                g.drawImage(this.tileSet3[mode], drawX, drawY, 17);
                return;
            case 4:
                if (this.game.hint == 1) {
                    drawY += 2;
                }

                g.drawImage(this.tileSet4[mode], drawX, drawY, 17);
                return;
            case 5:
                if (this.game.hint == 1) {
                    ++drawY;
                }

                g.drawImage(this.tileSet5[mode], drawX, drawY, 17);
                return;
            case 6:
                if (this.game.hint == 3) {
                    drawY += 2;
                }

                g.drawImage(this.tileSet6[mode], drawX, drawY, 17);
                return;
            case 7:
                g.drawImage(this.tileSet7[mode], drawX, drawY, 17);
        }

    }

    /**
     * Draws a non-negative value from the units digit leftward, with digits 2 * gap pixels apart
     * and the units digit at x + (digitCount - 2) * gap. Zero draws digit 0 at x - gap, where any
     * one-digit number also lands; a negative value counts no digits and draws nothing.
     */
    public final void drawNumber(Graphics g, Image[] digits, int x, int y, int value, int gap, int leftOffset, boolean rightAlign) {
        this.digitCount = 0;
        int remainingValue;
        if (value == 0) {
            this.digitCount = 1;
            g.drawImage(digits[0], x - gap, y, 20);
        } else {
            // Counts decimal digits; for example, 47 gives 2.
            for (remainingValue = value;
                    remainingValue > 0; remainingValue /= 10) {
                ++this.digitCount;
            }

            remainingValue = value;
            int remaining = this.digitCount;
            // Shifts x by (digitCount - 2) * gap; for 47 with gap 9 the shift is 0, so 7 lands at
            // x and 4 at x - 18.
            x += (this.digitCount - 1 << 1) * gap - this.digitCount * gap;

            for (int remainingDigits = remaining; remainingDigits >= 1; --remainingDigits) {
                // The value is consumed from the units end, and once it is below 10 it is already
                // the last digit to draw.
                if (remainingValue < 10) {
                    remaining = remainingValue;
                } else {
                    remaining = remainingValue % 10;
                }

                g.drawImage(digits[remaining],
                        x - (this.digitCount - remainingDigits << 1) * gap, y, 20);
                remainingValue /= 10;
            }
        }

    }

    /**
     * Loads the art that does not depend on the level: panel pieces, slot sprites, both digit
     * sets, cursor sprites and the marker. render needs it, and releaseImages undoes it.
     */
    public final void loadImages() {
        this.centerImage = GameMenu.loadImage("/cr");
        this.timerImage = GameMenu.loadImage("/p/tm");
        this.plusImage = GameMenu.loadImage("/c/+");
        this.panelBackground = GameMenu.loadImage("/p/pbg");
        this.background = GameMenu.loadImage("/gbg");
        this.diamondImage = GameMenu.loadImage("/diamond");
        this.labelImage = GameMenu.loadImage("/p/L");
        this.spriteImages = new Image[6];

        int index;
        for (index = 0; index < this.spriteImages.length; ++index) {
            this.spriteImages[index] = GameMenu.loadImage("/s" + index);
        }

        this.digitImages = new Image[10];

        for (index = 0; index < this.digitImages.length; ++index) {
            this.digitImages[index] = GameMenu.loadImage("/c/" + index);
        }

        this.scoreDigits = new Image[10];

        for (index = 0; index < this.scoreDigits.length; ++index) {
            this.scoreDigits[index] = GameMenu.loadImage("/p/" + index);
        }

        this.playerFacingUp = GameMenu.loadImage("/c0");
        this.playerFacingDown = GameMenu.loadImage("/c1");
        this.playerFacingLeft = GameMenu.loadImage("/c2");
        this.playerFacingRight = GameMenu.loadImage("/c3");
        this.markerImage = GameMenu.loadImage("/a");
    }

    /**
     * Drops the images that loadImages filled so they can be collected. Level tile sets and the
     * overlay images are kept, and loadImages must run again before the next render.
     */
    public final void releaseImages() {
        this.labelImage = null;
        this.diamondImage = null;
        this.background = null;
        this.panelBackground = null;
        this.plusImage = null;
        this.timerImage = null;
        this.centerImage = null;
        this.scoreDigits = null;
        this.digitImages = null;
        this.spriteImages = null;
        this.markerImage = null;
        this.playerFacingRight = null;
        this.playerFacingLeft = null;
        this.playerFacingDown = null;
        this.playerFacingUp = null;
    }

    /**
     * Reloads the seven tile sets for the level domain game.hint. Each path is /l plus hint, then
     * the gem index and the frame; for example, hint 2, gem type 3, frame 1 is /l2/21.
     */
    public final void loadLevelImages() {
        System.out.println("levelDomain.." + this.game.hint);
        // The old tile sets are released and a collection is requested before the new sets are
        // allocated, so the old images can be reclaimed first.
        this.tileSet7 = null;
        this.tileSet6 = null;
        this.tileSet5 = null;
        this.tileSet4 = null;
        this.tileSet3 = null;
        this.tileSet2 = null;
        this.tileSet1 = null;
        System.gc();
        // Each set holds three frames, matching drawCell modes 0 to 2.
        this.tileSet1 = new Image[3];

        int index;
        for (index = 0; index < this.tileSet1.length; ++index) {
            this.tileSet1[index] = GameMenu.loadImage("/l" + this.game.hint + "/0" + index);
        }

        this.tileSet2 = new Image[3];

        for (index = 0; index < this.tileSet2.length; ++index) {
            this.tileSet2[index] = GameMenu.loadImage("/l" + this.game.hint + "/1" + index);
        }

        this.tileSet3 = new Image[3];

        for (index = 0; index < this.tileSet3.length; ++index) {
            this.tileSet3[index] = GameMenu.loadImage("/l" + this.game.hint + "/2" + index);
        }

        this.tileSet4 = new Image[3];

        for (index = 0; index < this.tileSet4.length; ++index) {
            this.tileSet4[index] = GameMenu.loadImage("/l" + this.game.hint + "/3" + index);
        }

        this.tileSet5 = new Image[3];

        for (index = 0; index < this.tileSet5.length; ++index) {
            this.tileSet5[index] = GameMenu.loadImage("/l" + this.game.hint + "/4" + index);
        }

        this.tileSet6 = new Image[3];

        for (index = 0; index < this.tileSet6.length; ++index) {
            this.tileSet6[index] = GameMenu.loadImage("/l" + this.game.hint + "/5" + index);
        }

        this.tileSet7 = new Image[3];

        for (index = 0; index < this.tileSet7.length; ++index) {
            this.tileSet7[index] = GameMenu.loadImage("/l" + this.game.hint + "/6" + index);
        }

    }

    /**
     * Reloads digitImages only when releaseImages has cleared them, so drawNumber can use them
     * without a full loadImages.
     */
    public final void ensureDigitImages() {
        if (this.digitImages == null) {
            this.digitImages = new Image[10];

            for (int index = 0; index < this.digitImages.length; ++index) {
                this.digitImages[index] = GameMenu.loadImage("/c/" + index);
            }

        }
    }

    /**
     * Option 0 asks the canvas to build menu 4, option 1 clears its menu items, and any other
     * option only requests a collection.
     */
    final void onMenuSelect(int option) {
        if (option == 0) {
            this.game.canvas.buildMenu(4);
        } else if (option == 1) {
            this.game.canvas.menuItems = null;
        }

        System.gc();
    }

    /**
     * Clears only the two overlay images, which are assigned outside this class.
     */
    public final void releaseOverlay() {
        this.mainImage = null;
        this.subImage = null;
    }
}
