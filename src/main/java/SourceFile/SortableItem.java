package SourceFile;

import org.jetbrains.annotations.NotNull;

/** Label mit Typ und Position; sortiert nach Typ, dann nach x-Koordinate. */
public class SortableItem implements Comparable  {
    /** The label's text. */
    String text;

    LabelPosition position;

    float weight;

    int rank;

    /** The point the label belongs to; a negative x means none (no connector line). */
    float anchorX;

    float anchorY;

    /** Where the text is placed, set when the labels are laid out. */
    float textX;

    /** How the text lies at textX: 0 ending there, 1 centred, 2 starting there. */
    int alignment;

    // Konstruktor
    public SortableItem(String name, LabelPosition pos, float x, float y) {
        this.text = name;
        this.position = pos;
        this.anchorX = x;
        this.anchorY = y;
    }

    /**
     * Orders by type ordinal first, then by x. signum makes small x differences such as 0.3
     * compare as 1 instead of 0.
     */
    public int compareItem(@NotNull SortableItem label) {
        if (position != label.position) {
            // Subtracting ordinals is safe from overflow because enum ordinals are small
            // non-negative ints.
            return position.ordinal() - label.position.ordinal();
        } else {
            return (int) Math.signum(anchorX - label.anchorX);
        }
    }

    // Getters

    public String getName() {
        return text;
    }

    public LabelPosition getType() {
        return position;
    }

    public float getWeight() {
        return weight;
    }

    public int getRank() {
        return rank;
    }

    public float getX() {
        return anchorX;
    }

    public float getY() {
        return anchorY;
    }

    // Setters
    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return compareItem((SortableItem) o);
    }
}
