package unnamed;

/**
 * Nothing ties min to max. Both are plain fields that are set directly.
 */
public class Range {
    // a cell's column (min) and row (max) on the board
    public int min;
    public int max;
}
