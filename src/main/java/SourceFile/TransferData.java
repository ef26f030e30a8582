/*
 * Plain holder for item paths, an index and a flag, filled in by ItemTransferable.
 */
package SourceFile;

import java.util.List;

public class TransferData {
    List<ItemPath> items;
    int index;
    boolean flagged;

    public int getIndex() {
        return index;
    }

    public List<ItemPath> getItems() {
        return items;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
