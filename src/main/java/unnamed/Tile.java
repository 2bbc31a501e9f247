/*
 * Data holder that extends Range with one public mutable int field and no methods.
 */
package unnamed;

public class Tile extends Range {
    public int falling;
}
