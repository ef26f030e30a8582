/*
 * An immutable record of one column's stored layout. All four values are set in the constructor
 * and only read afterwards, with no checks on the width or index.
 */
package SourceFile;

/**
 * The stored layout of one table column: its name, position, width and whether it is shown.
 */
public class ColumnSetting {

    private final String name;
    private final int index;
    private final int width;
    private final boolean visible;

    public ColumnSetting(String name, int index, int width, boolean visible) {
        this.name = name;
        this.index = index;
        this.width = width;
        this.visible = visible;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public int getWidth() {
        return width;
    }

    public boolean isVisible() {
        return visible;
    }
}
