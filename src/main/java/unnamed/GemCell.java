/*
 * Final data holder that adds six public mutable fields to Tile and defines no methods.
 */
package unnamed;

public final class GemCell extends Tile {
    public int gem;
    public int delta;
    public int bonus;
    public long lastTick;
    public int duration;
    public int state;
}
