package SourceFile;

/**
 * Defines the two orientations of questions: horizontal and vertical.
 */
public enum Orientation {HORIZONTAL, VERTICAL;

    /**
     * Returns the orientation as a string.
     *
     * @return the name string
     */
    @Override
    public String toString() {
        // Any value other than HORIZONTAL reads as vertical.
        if (this == HORIZONTAL) {
            return "Horizontal";
        }
        // return the name of the vertical orientation as default
        return "Vertikal";
    }
}
