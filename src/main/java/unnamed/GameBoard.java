/*
 * Runs an 8 by 8 match-three board: it fills the grid with random gems, animates them into place,
 * then each tick scans for runs of three or more, clears them, drops new gems in and scores them.
 * update() drives play by phase and calls tickCell() on the cursor cell, which holds the swap and
 * refill state machines. onKey() turns key codes into a cursor direction, a select toggle or the
 * pause and menu states. The state machines share matchState, swapState, busy and the slots trail,
 * so the order of these fields' changes matters. setRenderer() and setSound() must be called
 * before play, since spawnIcon() and the menu use them.
 */
package unnamed;

import game.GameCanvas;

public final class GameBoard {
    public GameMenu canvas;
    private BoardRenderer renderer;
    private GameCanvas sound;
    /**
     * Board cells, indexed [first][second]; gem is 1 to 7 for a live gem and negative once cleared
     * and waiting to be refilled.
     */
    public GemCell[][] grid;
    /**
     * Selection cell: min and max hold its first and second grid index, gem -1 routes tickCell()
     * into its only branch, and state runs 0 idle, 1 selected, 2 sliding out, 3 sliding back.
     */
    public GemCell cursor;
    /**
     * Six trail points for the score icon, each {x, y, flag}; the flag is 1 while shown and -2
     * once retired.
     */
    public int[][] slots;
    /**
     * -1 while scanMatches() may record a hint; setCursor() sets 1, which stops further hint
     * recording until a drop pass finishes.
     */
    private int swapState;
    /**
     * 1 drops cleared cells, 2 scans for a match, 3 means the scan found none, 4 refills dropRow.
     */
    private int matchState;
    /**
     * True while the slot trail animates; it blocks scanning in matchState 2 and blocks
     * spawnIcon() from restarting the trail.
     */
    boolean busy;
    private int dropRow;
    /**
     * Counts plain-mode ticks with no selection; past 100 the hint cell is marked.
     */
    private int idleTicks;
    /**
     * Alternates on each Endless refill tick, letting a refill step through on one tick and
     * setting moveCode to -1 on the next.
     */
    private boolean selectPending = true;
    public int moveCode;
    /**
     * Number of cells in the current run beyond its first, so a run of three has runLength 2.
     */
    public int runLength;
    private int runStart;
    /**
     * Step of the slot animation, 0 to 11: steps 0 to 5 grow the trail, steps 6 to 11 retire one
     * slot each.
     */
    private int fallIndex;
    private int fallStep;
    private int[][] history;
    /**
     * Grid position a swap started from; subPhase 1 of the intro also uses swapCol as a call
     * counter.
     */
    public int swapCol;
    public int swapRow;
    int combo;
    /**
     * Pixel offset of the sliding swap, stepped by 7 per tick out to a cell width and back to
     * zero.
     */
    int slideOffset;
    int animX;
    int animY;
    public int lastBonus;
    public int totalBonus;
    public int tempBonus;
    public int pendingBonus;
    public int score;
    public int goal = 360;
    /**
     * Bar value compared with goal; each match adds 15, and in Time Trial it also drains over
     * time.
     */
    public int progress;
    public int level = 1;
    /**
     * Pending move from onKey(): 0 none, 1 decrements cursor.max, 2 increments it, 3 decrements
     * cursor.min, 4 increments it.
     */
    public int direction;
    /**
     * Direction of the move that started the current swap, kept after direction is cleared so the
     * edge check can read it.
     */
    int lastDirection;
    /**
     * Hint cell chosen by setCursor(); the pair is used as grid[cursorY][cursorX].
     */
    public int cursorX;
    public int cursorY;
    /**
     * Input mode read by onKey(): 2 in play, -2 in the menu, -3 paused.
     */
    public int state;
    public int menuIndex;
    /**
     * State to return to when the pause or menu closes.
     */
    private int savedState;
    /**
     * 1 while the board animates in, 2 during play.
     */
    public int phase;
    public int subPhase;
    public int mode;
    public int hint = 0;
    /**
     * Milliseconds of Time Trial play counted so far; only its 250 ms boundaries matter.
     */
    public int gameTime;
    /**
     * Timestamp of the previous update(), so each call adds only the time since the last one.
     */
    private long lastUpdate;

    /**
     * Starts a fresh game: clears score and clock, builds new cells, the cursor and the slot
     * table, then lays out the board through resetGame().
     */
    public final void newGame() {
        this.score = 0;
        this.moveCode = 1;
        this.gameTime = 0;
        // Dropping the old arrays before System.gc() lets their memory be reclaimed before the new
        // ones are allocated.
        this.grid = null;
        this.cursor = null;
        this.slots = null;
        this.history = null;
        System.gc();
        this.grid = new GemCell[8][8];

        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 8; ++j) {
                this.grid[j][i] = new GemCell();
            }
        }

        this.cursor = new GemCell();
        this.slots = new int[6][3];
        this.history = new int[26][3];
        this.resetGame();
        this.resetGame();
        System.out.println("game init...");
    }

    /**
     * Refills every cell with a random gem, avoids some starting runs of three, and puts the
     * cursor, matchers, trail and bar back in their starting state.
     */
    private void resetGame() {
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 8; ++j) {
                this.grid[j][i].delta = 0;
                this.initCell(j, i);
                // bump the new gem if it would complete a run with the two gems before it
                if (i >= 2) {
                    // With two cells earlier along the second index, checks those two; only in the
                    // first two positions along it does the check fall back to the first index.
                    this.tryMatchAt(j, j, i - 1, i - 2, j, i);
                } else if (j >= 2) {
                    this.tryMatchAt(j - 1, j - 2, i, i, j, i);
                }

                // Marks the cell as not yet animated in; subPhase 2 of update() picks cells with
                // falling below zero one at a time.
                this.grid[j][i].falling = -1;
            }
        }

        this.phase = 1;
        this.cursor.state = 0;
        this.cursor.gem = -1;
        this.cursor.duration = 100;
        this.cursor.min = 0;
        this.cursor.max = 0;
        this.swapState = -1;
        // matchState 2 makes the first play tick scan for matches at once.
        this.matchState = 2;

        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i][2] = 0;
        }

        this.fallStep = 0;
        this.fallIndex = 0;
        this.busy = false;
        // subPhase ends as 2, which selects the one-cell-per-update drop-in in update().
        this.subPhase = randomRange(3);
        this.subPhase = 2;
        // Plain mode starts the bar empty; Time Trial starts it at 200, so 160 more is needed to
        // reach the default goal of 360.
        if (this.mode == 0) {
            this.progress = 0;
        } else {
            this.progress = 200;
        }

        this.state = 2;
        this.combo = 0;
        this.totalBonus = 0;
    }

    /**
     * Clearing the sign bit keeps the remainder non-negative, so the result lies in 1..bound;
     * randomRange(8) - 1 gives a grid index 0 to 7.
     */
    private static int randomRange(int bound) {
        return 1 + (GameMenu.random.nextInt() & Integer.MAX_VALUE) % bound;
    }

    /**
     * Gives the cell its own position, clears its state and picks a gem from 1 to 7.
     */
    private void initCell(int x, int y) {
        this.grid[x][y].min = x;
        this.grid[x][y].max = y;
        this.setCellState(x, y, 0);
        this.grid[x][y].gem = 1 + (GameMenu.random.nextInt() & Integer.MAX_VALUE) % 7;
    }

    /**
     * Clearing delta and bonus with the state keeps a reused cell from carrying old values.
     */
    private void setCellState(int x, int y, int state) {
        this.grid[x][y].state = state;
        this.grid[x][y].delta = 0;
        this.grid[x][y].bonus = 0;
    }

    /**
     * If the cells at (x1, y1) and (x2, y2) hold the same gem as (x, y), bumps the gem at (x, y)
     * by one and returns true.
     */
    private boolean tryMatchAt(int x1, int x2, int y1, int y2, int x, int y) {
        if (this.grid[x1][y1].gem == this.grid[x][y].gem && this.grid[x2][y2].gem == this.grid[x][y].gem) {
            ++this.grid[x][y].gem;
            GemCell cell = this.grid[x][y];
            // Wraps past the top value: a gem of 7 bumped to 8 becomes 1, while 5 simply becomes
            // 6.
            cell.gem = cell.gem > 7 ? 1 : this.grid[x][y].gem;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Advances the game by one frame: runs the Time Trial clock, then the intro animation in phase
     * 1 or, in phase 2, the icon trail, the cursor's tickCell() step, the level check and the idle
     * hint.
     */
    public final void update() {
        // the Time Trial clock: the bar loses one for each 250 ms of a round in play
        long now = System.currentTimeMillis();
        if (this.mode == 1 && this.state == 2 && this.phase == 2 && this.progress < this.goal) {
            // Counting the ticks before and after adding elapsed time keeps the leftover
            // milliseconds: at 900 ms (3 ticks) plus 200 ms the clock reads 1100 ms (4 ticks), so
            // progress drops by 1.
            int ticks = this.gameTime / 250;
            this.gameTime += (int) (now - this.lastUpdate);
            this.progress -= this.gameTime / 250 - ticks;
        }
        // Set on every call, so time spent outside the Time Trial condition is never added later.
        this.lastUpdate = now;
        switch (this.phase) {
            case 1:
                int i = 0;
                int j = 0;
                switch (this.subPhase) {
                    case 1:
                        for (i = 0; i < 8; ++i) {
                            for (j = 0; j < 8; ++j) {
                                // swapCol counts calls here; every seventh call shifts the gems
                                // along the second index and resets the count.
                                if (this.swapCol > 5) {
                                    for (int k = j; k >= 0; --k) {
                                        if (this.grid[i][k].falling < 0) {
                                            this.grid[i][k].falling = 1;
                                        }

                                        if (k == 0) {
                                            this.grid[i][k].gem = this.grid[i][7 - j].gem;
                                            this.swapCol = 0;
                                        } else {
                                            this.grid[i][k].gem = this.grid[i][k - 1].gem;
                                        }

                                        this.swapCol = 0;
                                    }
                                } else {
                                    ++this.swapCol;
                                    return;
                                }
                            }
                        }

                        if (i == 8 && j == 8) {
                            this.phase = 2;
                            this.swapCol = 0;
                            return;
                        }
                        break;
                    case 2:
                        search:
                        for (i = 0; i < 8; ++i) {
                            for (j = 0; j < 8; ++j) {
                                if (this.grid[i][j].falling < 0) {
                                    this.grid[i][j].falling = 1;

                                    for (int k = j; k >= 0; --k) {
                                        if (k == 0) {
                                            this.swapCells(i, k, i, 7 - j);
                                        } else {
                                            this.swapCells(i, k, i, k - 1);
                                        }
                                    }
                                    break search;
                                }
                            }
                        }

                        // Both loops run to completion only when no cell is still waiting, so only
                        // then does play begin.
                        if (i == 8 && j == 8) {
                            this.phase = 2;
                        }
                        break;
                    default:
                        return;
                }

                return;
            case 2:
                // Each update moves slot 0 by a fixed offset for the current step and makes every
                // later active slot copy the one before it, so they follow as a trail.
                if (this.busy) {
                    if (this.fallIndex < this.slots.length) {
                        for (int slot = this.fallIndex; slot >= 0; --slot) {
                            if (slot == 0) {
                                switch (this.fallIndex) {
                                    case 0:
                                        // Over the six steps slot 0 moves by 5+8+15+25+15+20 = 88
                                        // in x and by 10+15+15+5+15+15 = 75 upward in y.
                                        this.slots[slot][0] += 5;
                                        this.slots[slot][1] -= 10;
                                        break;
                                    case 1:
                                        this.slots[slot][0] += 8;
                                        this.slots[slot][1] -= 15;
                                        break;
                                    case 2:
                                        this.slots[slot][0] += 15;
                                        this.slots[slot][1] -= 15;
                                        break;
                                    case 3:
                                        this.slots[slot][0] += 25;
                                        this.slots[slot][1] -= 5;
                                        break;
                                    case 4:
                                        this.slots[slot][0] += 15;
                                        this.slots[slot][1] -= 15;
                                        break;
                                    case 5:
                                        this.slots[slot][0] += 20;
                                        this.slots[slot][1] -= 15;
                                }
                            } else {
                                this.slots[slot][0] = this.slots[slot - 1][0];
                                this.slots[slot][1] = this.slots[slot - 1][1];
                                this.slots[slot][2] = 1;
                            }
                        }

                        ++this.fallIndex;
                    } else if (this.fallIndex < 2 * this.slots.length) {
                        for (int slot = 5; slot >= this.fallIndex - 6 + 1; --slot) {
                            this.slots[slot][0] = this.slots[slot - 1][0];
                            this.slots[slot][1] = this.slots[slot - 1][1];
                        }

                        this.slots[this.fallIndex - 6][2] = -2;
                        this.slots[this.fallIndex - 6][0] = 0;
                        this.slots[this.fallIndex - 6][1] = 0;
                        ++this.fallIndex;
                    }

                    this.fallStep = 0;
                    // After twelve steps the trail is done and a new one may start from
                    // spawnIcon().
                    if (this.fallIndex >= 12) {
                        this.busy = false;
                        this.fallIndex = 0;
                        this.fallStep = 0;
                    }
                }

                switch (this.mode) {
                    case 0:
                        this.tickCell(this.cursor);
                        if (this.progress >= this.goal) {
                            // Reaching the goal starts the next level only once combo is -50 or
                            // lower; until then the update ends here.
                            if (this.combo <= -50) {
                                ++this.level;
                                this.phase = 1;
                                this.resetGame();
                                return;
                            }
                            break;
                        }

                        // After 100 idle ticks the hint cell gets state 1, but only if it is not
                        // already marked.
                        if (this.idleTicks > 100 && this.cursor.state != 1) {
                            if (this.grid[this.cursorY][this.cursorX].state == 0) {
                                this.setCellState(this.cursorY, this.cursorX, 1);
                                return;
                            }
                            break;
                        }

                        // A selection or a running refill counts as activity and restarts the idle
                        // count.
                        if (this.cursor.state == 1 || this.matchState == 4) {
                            this.idleTicks = 0;
                            return;
                        }

                        ++this.idleTicks;
                        return;
                    case 1:
                        this.tickCell(this.cursor);
                        // An empty bar sets moveCode to -1, the same value the plain-mode refill
                        // path sets, and stops this update.
                        if (this.progress <= 0) {
                            this.moveCode = -1;
                            this.runLength = 0;
                            return;
                        }

                        if (this.progress >= this.goal) {
                            if (this.combo <= -50) {
                                ++this.level;
                                this.phase = 1;
                                this.resetGame();
                                return;
                            }
                            break;
                        }

                        if (this.idleTicks > 100 && this.cursor.state != 1) {
                            if (this.grid[this.cursorY][this.cursorX].state == 0) {
                                this.setCellState(this.cursorY, this.cursorX, 1);
                                return;
                            }
                            break;
                        }

                        if (this.cursor.state == 1 || this.matchState == 4) {
                            this.idleTicks = 0;
                            return;
                        }

                        ++this.idleTicks;
                        return;
                }
        }

    }

    /**
     * Records a hint cell found by scanMatches(); the first argument is the first grid index.
     * swapState 1 blocks more hints until the drop pass in tickCell() sets it back to -1.
     */
    private void setCursor(int y, int x) {
        this.cursorX = x;
        this.cursorY = y;
        this.swapState = 1;
        this.idleTicks = 0;
    }

    /**
     * Starts the score icon trail at the cleared cell's screen spot. With screenWidth 240,
     * cellWidth 20 and cellX 2, x is 80 + 40 + 14 = 134. It does nothing while a trail is still
     * running.
     */
    private void spawnIcon(int cellX, int cellY) {
        if (!this.busy) {
            this.slots[0][0] = (GameMenu.screenWidth - 80) / 2 + cellX * this.renderer.cellWidth + 14;
            this.slots[0][1] = 16 + cellY * this.renderer.cellHeight + 5;
            this.slots[0][2] = 1;
            this.animX = this.slots[0][0];
            this.animY = this.slots[0][1] - 10;
            this.combo = 0;
            this.busy = true;
            this.canvas.playSound();
        }
    }

    /**
     * Marks a run of three or more by negating its gems, from runStart through runStart +
     * runLength: runStart 2 and runLength 2 cover indexes 2, 3 and 4.
     */
    private boolean clearRow(int row) {
        if (this.runLength >= 2) {
            for (int col = this.runStart; col <= this.runStart + this.runLength; ++col) {
                this.grid[row][col].gem = -this.grid[row][col].gem;
            }

            this.spawnIcon(row, this.runStart);
            this.addScore(this.runLength);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only positive gems are negated, so a cell that is already negative stays marked and does not
     * flip back to positive.
     */
    private boolean clearColumn(int col) {
        if (this.runLength >= 2) {
            for (int row = this.runStart; row <= this.runStart + this.runLength; ++row) {
                if (this.grid[row][col].gem > 0) {
                    this.grid[row][col].gem = -this.grid[row][col].gem;
                }
            }

            this.spawnIcon(this.runStart, col);
            this.addScore(this.runLength);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Bonus grows by 5 per cell past three: runLength 2 (three gems) gives 15, 3 gives 20, 4 gives
     * 25. Progress gains a flat 15 per run, so 24 runs reach a goal of 360 from zero.
     */
    private void addScore(int length) {
        this.lastBonus = (length - 2) * 5 + 15;
        this.totalBonus += this.lastBonus;
        this.score += this.lastBonus;
        this.progress += 15;
    }

    /**
     * Walks each line along the second index, then along the first, tracking the current run. It
     * clears at most one run per call, returning at the next run break after a clear, and records
     * a hint cell while swapState is -1.
     */
    private boolean scanMatches() {
        boolean found = false;

        int runGem;
        int col;
        for (int row = 0; row < 8; ++row) {
            runGem = this.grid[row][0].gem;
            this.resetRun();

            for (col = 1; col < 8; ++col) {
                // A negated gem counts as equal to its positive value, so cells already cleared
                // still extend a run.
                if (runGem != this.grid[row][col].gem && runGem + this.grid[row][col].gem != 0) {
                    // remember a cell that could make a match, used as a hint
                    if (this.swapState == -1) {
                        // With a run of one or two, checks fixed neighbour patterns for another
                        // runGem and records the first matching cell as the hint.
                        if (this.runLength == 0) {
                            if (col + 1 < 8 && this.grid[row][col + 1].gem == runGem) {
                                if (col + 2 < 8 && this.grid[row][col + 2].gem == runGem) {
                                    this.setCursor(row, col);
                                } else if (row - 1 >= 0 && this.grid[row - 1][col].gem == runGem) {
                                    this.setCursor(row - 1, col);
                                } else if (row + 1 < 8 && this.grid[row + 1][col].gem == runGem) {
                                    this.setCursor(row + 1, col);
                                }
                            }
                        } else if (this.runLength == 1) {
                            if (row - 1 >= 0 && col - 3 >= 0 && this.grid[row - 1][col - 3].gem == runGem) {
                                this.setCursor(row - 1, col - 3);
                            } else if (row - 1 >= 0 && this.grid[row - 1][col].gem == runGem) {
                                this.setCursor(row - 1, col);
                            } else if (col - 4 >= 0 && this.grid[row][col - 4].gem == runGem) {
                                this.setCursor(row, col - 4);
                            } else if (col + 1 < 8 && this.grid[row][col + 1].gem == runGem) {
                                this.setCursor(row, col + 1);
                            } else if (row + 1 < 8 && col - 3 >= 0 && this.grid[row + 1][col - 3].gem == runGem) {
                                this.setCursor(row + 1, col - 3);
                            } else if (row + 1 < 8 && this.grid[row + 1][col].gem == runGem) {
                                this.setCursor(row + 1, col);
                            }
                        }
                    }

                    // A run was already cleared earlier in this call, so the scan stops, leaving
                    // one clear per call.
                    if (found) {
                        return found;
                    }

                    if (this.clearRow(row)) {
                        found = true;
                    }

                    runGem = this.grid[row][col].gem;
                    this.runStart = col;
                    this.runLength = 0;
                } else {
                    ++this.runLength;
                }
            }

            if (found) {
                return found;
            }

            // The run that reaches the end of the line is not closed inside the loop, so it is
            // checked here.
            if (this.clearRow(row)) {
                found = true;
            }
        }

        int row;
        // This pass runs only when no run along the second index was cleared.
        for (col = 0; col < 8; ++col) {
            runGem = this.grid[0][col].gem;
            this.resetRun();

            for (row = 1; row < 8; ++row) {
                if (runGem != this.grid[row][col].gem && runGem + this.grid[row][col].gem != 0) {
                    if (this.swapState == -1) {
                        if (this.runLength == 0) {
                            if (row + 1 < 8 && this.grid[row + 1][col].gem == runGem) {
                                if (row + 2 < 8 && this.grid[row + 2][col].gem == runGem) {
                                    this.setCursor(row - 1, col);
                                } else if (col - 1 >= 0 && row + 1 < 8 && this.grid[row][col - 1].gem == runGem) {
                                    this.setCursor(row, col - 1);
                                } else if (col + 1 < 8 && row + 1 < 8 && this.grid[row][col + 1].gem == runGem) {
                                    this.setCursor(row, col + 1);
                                }
                            }
                        } else if (this.runLength == 1) {
                            if (row - 4 >= 0 && this.grid[row - 4][col].gem == runGem) {
                                this.setCursor(row - 4, col);
                            } else if (row + 1 < 8 && this.grid[row + 1][col].gem == runGem) {
                                this.setCursor(row + 1, col);
                            } else if (col + 1 < 8 && this.grid[row][col + 1].gem == runGem) {
                                this.setCursor(row, col + 1);
                            } else if (col + 1 < 8 && row - 3 >= 0 && this.grid[row - 3][col + 1].gem == runGem) {
                                this.setCursor(row - 3, col + 1);
                            } else if (col - 1 >= 0 && this.grid[row][col - 1].gem == runGem) {
                                this.setCursor(row, col - 1);
                            } else if (col - 1 >= 0 && row - 3 >= 0 && this.grid[row - 3][col - 1].gem == runGem) {
                                this.setCursor(row - 3, col - 1);
                            }
                        }
                    }

                    if (found) {
                        return found;
                    }

                    if (this.clearColumn(col)) {
                        found = true;
                    }

                    runGem = this.grid[row][col].gem;
                    this.runStart = row;
                    this.runLength = 0;
                } else {
                    ++this.runLength;
                }
            }

            if (found) {
                return found;
            }

            if (this.clearColumn(col)) {
                found = true;
            }
        }

        return found;
    }

    private void resetRun() {
        this.runStart = 0;
        this.runLength = 0;
    }

    /**
     * Runs one step of the cursor's state machine, paced by the cell's own duration. With the
     * cursor's gem of -1 it handles drop, scan and refill while idle, and the start, slide and
     * undo of a swap once a cell is selected.
     */
    private void tickCell(GemCell cell) {
        // The cursor's 100 ms duration limits these steps to about ten per second, however often
        // update() runs.
        if (System.currentTimeMillis() - cell.lastTick >= cell.duration) {
            switch (cell.gem) {
                case -1:
                    if (cell.state == 0) {
                        this.moveCursor();
                        // A match cycles 2 to 1 and back: each scan clears one run, then drop
                        // ticks move the cleared gems out until none is left.
                        switch (this.matchState) {
                            case 1:
                                int i;
                                int j = 0;

                                // drop the first cleared cell found and stop
                                scan:
                                for (i = 0; i < 8; ++i) {
                                    for (j = 0; j < 8; ++j) {
                                        // Shifts the gems before this cell one place along the
                                        // second index and creates a new random gem at index 0, so
                                        // a run of three needs three drop ticks.
                                        if (this.grid[i][j].gem < 0) {
                                            for (int k = j; k >= 0; --k) {
                                                if (k == 0) {
                                                    this.initCell(i, 0);
                                                } else {
                                                    this.grid[i][k].gem = this.grid[i][k - 1].gem;
                                                }
                                            }

                                            if (this.grid[i][j].state == 1) {
                                                this.grid[i][j].state = 0;
                                                this.grid[i][j].delta = 0;
                                            }
                                            break scan;
                                        }

                                        if (this.grid[i][j].state == 1) {
                                            this.grid[i][j].state = 0;
                                            this.grid[i][j].delta = 0;
                                        }
                                    }
                                }

                                // Only a full pass with no negative gem gets here; scanning
                                // resumes and hint recording is re-enabled.
                                if (i == 8 && j == 8) {
                                    this.matchState = 2;
                                    if (this.swapState == 1) {
                                        this.swapState = -1;
                                    }
                                }
                                break;
                            case 2:
                                // Scanning waits for the icon trail, since spawnIcon() cannot
                                // start a new trail while one runs.
                                if (!this.busy) {
                                    if (this.scanMatches()) {
                                        this.matchState = 1;
                                    } else {
                                        this.matchState = 3;
                                    }
                                }
                                break;
                            case 3:
                            case 4:
                                // A refill happens only when no hint was recorded, that is, when
                                // the scan saw no pattern for a possible move.
                                if (this.swapState == -1) {
                                    switch (this.mode) {
                                        case 0:
                                            if (this.selectPending) {
                                                if (this.matchState == 3) {
                                                    this.matchState = 4;
                                                    // Picks one line at random and marks all eight gems
                                                    // cleared; settleRow() then replaces them one per
                                                    // step.
                                                    this.dropRow = randomRange(8) - 1;

                                                    for (int col = 0; col < 8; ++col) {
                                                        this.grid[this.dropRow][col].gem = -1;
                                                    }
                                                } else if (this.matchState == 4 && this.settleRow()) {
                                                    this.matchState = 2;
                                                }

                                                this.selectPending = false;
                                            } else {
                                                this.moveCode = -1;
                                                this.selectPending = true;
                                            }
                                            break;
                                        case 1:
                                            // Time Trial refills only while the bar is
                                            // non-negative.
                                            if (this.progress >= 0) {
                                                if (this.matchState == 3) {
                                                    this.matchState = 4;
                                                    this.dropRow = randomRange(8) - 1;

                                                    for (int col = 0; col < 8; ++col) {
                                                        this.grid[this.dropRow][col].gem = -1;
                                                    }
                                                } else if (this.matchState == 4 && this.settleRow()) {
                                                    this.matchState = 2;
                                                }
                                            }
                                    }
                                }
                        }
                    } else if (cell.state == 1) {
                        // A direction pressed with a gem selected starts a swap: the current
                        // position becomes the swap origin and moveCursor() steps to the target.
                        if (this.direction > 0) {
                            this.matchState = 1;
                            this.swapState = -1;
                            this.swapCol = this.cursor.min;
                            this.swapRow = this.cursor.max;
                            this.moveCursor();
                            boolean canSwap = true;
                            // moveCursor() wraps at the edges, so a move off an edge is refused
                            // here instead of swapping with the far side.
                            switch (this.lastDirection) {
                                case 1:
                                    if (this.swapRow == 0) {
                                        canSwap = false;
                                    }
                                    break;
                                case 2:
                                    if (this.swapRow == 7) {
                                        canSwap = false;
                                    }
                                    break;
                                case 3:
                                    if (this.swapCol == 0) {
                                        canSwap = false;
                                    }
                                    break;
                                case 4:
                                    if (this.swapCol == 7) {
                                        canSwap = false;
                                    }
                            }

                            if (canSwap) {
                                cell.state = 2;
                            } else {
                                this.direction = 0;
                                cell.state = 0;
                                this.lastDirection = 0;
                            }
                        }
                    } else if (cell.state == 2) {
                        // At a cell width of 20 the offset goes 7, 14, 21, so the gems swap on the
                        // fourth tick; a swap that makes no run starts the slide back.
                        if (this.slideOffset >= this.renderer.cellWidth) {
                            this.swapCells(this.cursor.min, this.cursor.max, this.swapCol, this.swapRow);
                            if (this.scanMatches()) {
                                this.direction = 0;
                                cell.state = 0;
                                this.lastDirection = 0;
                                this.slideOffset = 0;
                            } else {
                                cell.state = 3;
                            }
                        } else {
                            this.slideOffset += 7;
                        }
                    } else if (cell.state == 3) {
                        // no match: slide the gems back
                        if (this.slideOffset <= 0) {
                            this.swapCells(this.swapCol, this.swapRow, this.cursor.min, this.cursor.max);
                            this.direction = 0;
                            cell.state = 0;
                            this.lastDirection = 0;
                        } else {
                            this.slideOffset -= 7;
                        }
                    }
            }

            // Stamping after the step means the next step waits a full duration from now.
            cell.lastTick = System.currentTimeMillis();
        }

    }

    /**
     * Refills dropRow one cell per call: the first negative gem is bubbled to index 0 and replaced
     * there by a new gem, and the call returns false. It returns true only when no negative gem is
     * left, so a fully cleared line needs eight false calls before true.
     */
    private boolean settleRow() {
        for (int col = 0; col < 8; ++col) {
            if (this.grid[this.dropRow][col].gem < 0) {
                for (int k = col; k >= 0; --k) {
                    if (k == 0) {
                        this.initCell(this.dropRow, k);
                        return false;
                    }

                    this.swapCells(this.dropRow, k, this.dropRow, k - 1);
                }
            }
        }

        return true;
    }

    /**
     * Exchanges only the gem values; each cell keeps its own state and position fields.
     */
    private void swapCells(int x1, int y1, int x2, int y2) {
        int gem = this.grid[x1][y1].gem;
        this.grid[x1][y1].gem = this.grid[x2][y2].gem;
        this.grid[x2][y2].gem = gem;
    }

    /**
     * Steps the cursor one cell in the pending direction, wrapping 0 and 7 into each other; with
     * direction 0 it stays put.
     */
    private void moveCursor() {
        switch (this.direction) {
            case 1:
                --this.cursor.max;
                this.cursor.max = this.cursor.max < 0 ? 7 : this.cursor.max;
                break;
            case 2:
                ++this.cursor.max;
                this.cursor.max = this.cursor.max > 7 ? 0 : this.cursor.max;
                break;
            case 3:
                --this.cursor.min;
                this.cursor.min = this.cursor.min < 0 ? 7 : this.cursor.min;
                break;
            case 4:
                ++this.cursor.min;
                this.cursor.min = this.cursor.min > 7 ? 0 : this.cursor.min;
        }

        // During a swap, clears the marks on the new cell and the origin and keeps the direction
        // for the edge check.
        if (this.cursor.state == 1) {
            this.setCellState(this.cursor.min, this.cursor.max, 0);
            this.setCellState(this.swapCol, this.swapRow, 0);
            this.lastDirection = this.direction;
        }

    }

    /**
     * Handles a key by input mode: any of several codes may mean the same action, such as a
     * character, a canvas key or its alternate.
     */
    public final void onKey(int key) {
        switch (this.state) {
            // While paused, only a pound-type key resumes; every other key is ignored.
            case -3:
                if (key != '#' && key != this.canvas.keyPound && key != this.canvas.keyRightSoft) {
                    break;
                }

                this.state = this.savedState;
                break;
            case -2:
                // Menu choices: 0 resumes, 1 restarts from level 1, 2 leaves for the main menu, 3
                // exits.
                if (key == '\b' || key == this.canvas.keyFireAlt || key == this.canvas.keyFire) {
                    switch (this.menuIndex) {
                        case 0:
                            this.state = this.savedState;
                            this.renderer.onMenuSelect(1);
                            break;
                        case 1:
                            this.level = 1;
                            this.sound.gameInit();
                            this.selectPending = true;
                            break;
                        case 2:
                            this.sound.releaseScreens();
                            this.renderer.releaseOverlay();
                            this.sound.showMenu();
                            break;
                        case 3:
                            this.sound.midlet.exitGame();
                    }

                    return;
                }

                // Down wraps past the last item to the first; up below the first wraps to the
                // last.
                if (key == 6 || key == this.canvas.keyDownAlt || key == this.canvas.keyDown) {
                    this.menuIndex = (this.menuIndex + 1) % this.canvas.menuItems.length;
                    return;
                }

                if ((key == 1 || key == this.canvas.keyUpAlt || key == this.canvas.keyUp) && --this.menuIndex < 0) {
                    this.menuIndex = this.canvas.menuItems.length - 1;
                }
                break;
            case 2:
                if (key != this.canvas.keyUpAlt && key != this.canvas.keyUp) {
                    if (key != this.canvas.keyDownAlt && key != this.canvas.keyDown) {
                        if (key != this.canvas.keyLeftAlt && key != this.canvas.keyLeft) {
                            if (key != this.canvas.keyRightAlt && key != this.canvas.keyRight) {
                                if (key == this.canvas.keyFireAlt || key == this.canvas.keyFire) {
                                    // Selection is locked once the bar has reached the goal.
                                    if (this.progress >= this.goal) {
                                        return;
                                    }

                                    // Selecting removes any hint mark and restarts the idle count,
                                    // then marks the cursor cell; pressing again deselects.
                                    if (this.cursor.state == 0) {
                                        this.cursor.state = 1;
                                        this.direction = 0;
                                        if (this.grid[this.cursorY][this.cursorX].state == 1) {
                                            this.setCellState(this.cursorY, this.cursorX, 0);
                                            this.idleTicks = 0;
                                        }

                                        this.setCellState(this.cursor.min, this.cursor.max, 1);
                                    } else if (this.cursor.state == 1) {
                                        this.cursor.state = 0;
                                        this.setCellState(this.cursor.min, this.cursor.max, 0);
                                    }
                                } else if (key != '*' && key != this.canvas.keyStar && key != this.canvas.keyLeftSoft) {
                                    if (key == '#' || key == this.canvas.keyPound || key == this.canvas.keyRightSoft) {
                                        this.savedState = this.state;
                                        this.state = -3;
                                    }
                                } else {
                                    this.savedState = this.state;
                                    this.state = -2;
                                    this.menuIndex = 0;
                                    this.renderer.onMenuSelect(0);
                                }
                            } else {
                                this.direction = 4;
                            }
                        } else {
                            this.direction = 3;
                        }
                    } else {
                        this.direction = 2;
                    }
                } else {
                    this.direction = 1;
                }
        }

    }

    /**
     * Must be set before play, since tickCell() and spawnIcon() read cell sizes from it.
     */
    public final void setRenderer(BoardRenderer renderer) {
        this.renderer = renderer;
    }

    public final void setSound(GameCanvas sound) {
        this.sound = sound;
    }
}
