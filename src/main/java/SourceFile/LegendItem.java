/*
 * Keeps the label text, its LabelPosition and the explained point fixed. The layout may move the
 * label through setX and change its alignment, which starts out centred. Sorting uses the point's
 * horizontal coordinate, so a sorted list runs left to right along the table.
 */
package SourceFile;

import com.lowagie.text.Element;

/**
 * A label of the indicator table legend, placed beside the table and joined by a line to the
 * point it explains.
 * <p>
 * The point is kept in the Y and height fields: Y holds its horizontal and height its vertical
 * coordinate. X and the alignment are where the label text is drawn; the legend layout sets
 * them. A negative Y marks a label without a connecting line.
 */
public class LegendItem implements Comparable<LegendItem> {
    private final String text;
    private final LabelPosition position;
    private float x;
    private final float y;
    private final float height;
    private int alignment = Element.ALIGN_CENTER;

    public LegendItem(String text, LabelPosition position, float targetX, float targetY) {
        this.text = text;
        this.position = position;
        this.x = targetX;
        // targetX goes into both x and y: the label text starts at the point's horizontal
        // position, and y keeps that position after the layout moves x.
        this.y = targetX;
        this.height = targetY;
    }

    public String getText() {
        return text;
    }

    public LabelPosition getPosition() {
        return position;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    /**
     * @return the horizontal coordinate of the explained point
     */
    public float getY() {
        return y;
    }

    /**
     * @return the vertical coordinate of the explained point
     */
    public float getHeight() {
        return height;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Orders labels from left to right by the point they explain.
     */
    @Override
    public int compareTo(LegendItem other) {
        // Labels with a negative Y, those without a line, sort before all others.
        return Float.compare(y, other.y);
    }
}
