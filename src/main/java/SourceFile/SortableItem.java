package SourceFile;

import org.jetbrains.annotations.NotNull;

/** Label mit Typ und Position; sortiert nach Typ, dann nach x-Koordinate. */
public class SortableItem implements Comparable  {
    String name;

    LabelPosition type;

    float weight;

    int rank;

    float x;

    float y;

    // Konstruktor
    public SortableItem(String name, LabelPosition pos, float x, float y) {
        this.name = name;
        this.type = pos;
        this.x = x;
        this.y = y;
    }

    /**
     * Orders by type ordinal first, then by x. signum makes small x differences such as 0.3
     * compare as 1 instead of 0.
     */
    public int compareItem(@NotNull SortableItem label) {
        if (type != label.type) {
            // Subtracting ordinals is safe from overflow because enum ordinals are small
            // non-negative ints.
            return type.ordinal() - label.type.ordinal();
        } else {
            return (int) Math.signum(x - label.x);
        }
    }

    // Getters

    public String getName() {
        return name;
    }

    public LabelPosition getType() {
        return type;
    }

    public float getWeight() {
        return weight;
    }

    public int getRank() {
        return rank;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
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
