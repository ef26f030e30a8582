/*
 * Wraps a map from pixel [x][y] to a UnionNode together with a list of distinct sets. Lookups go
 * through find() so each cell reports its set's current representative. Removing a set only
 * shortens the list; the map is not touched.
 */
package SourceFile;

import java.util.List;

/**
 * The region map of a scanned rectangle: for each pixel the connected set of marked pixels it
 * belongs to, indexed [x][y], together with the list of the distinct sets that are still counted.
 */
public class Grid2 {

    private final List<UnionNode> nodes;
    private final UnionNode[][] cells;

    public Grid2(List<UnionNode> nodes, UnionNode[][] cells) {
        this.nodes = nodes;
        this.cells = cells;
    }

    /**
     * The distinct sets, each by its representative.
     */
    public List<UnionNode> getNodes() {
        return nodes;
    }

    /**
     * Drops a set from the counted ones; its pixels stay in the map.
     */
    public void removeNode(UnionNode node) {
        // List.remove drops the first entry equal to the node; if the node isn't in the list,
        // nothing changes.
        nodes.remove(node);
    }

    /**
     * The representative of the set the pixel belongs to, or null for an unmarked pixel.
     */
    public UnionNode getCell(int x, int y) {
        UnionNode cell = cells[x][y];
        // Calling find() means cells whose sets were joined after the map was built still report
        // one common representative.
        return cell == null ? null : cell.find();
    }

    /**
     * The extent in x, the first index of the map.
     */
    public int getRowCount() {
        return cells.length;
    }

    /**
     * The extent in y, the second index of the map.
     */
    public int getColumnCount() {
        // Takes the length of the first column array as the extent for all x, which holds for a
        // rectangular map; an empty map gives 0.
        return cells.length == 0 ? 0 : cells[0].length;
    }
}
