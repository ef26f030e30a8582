/*
 * Lists three resolution multipliers, each with a zero-based index, a short code and a
 * description; getLabel simply returns the description.
 */
package SourceFile;

public enum ResolutionScale {
    X1(0, "1x", "Auflösung normal"),
    X2(1, "2x", "Auflösung 2x"),
    X3(2, "3x", "Auflösung 3x");

    private final int index;
    private final String code;
    private final String description;

    ResolutionScale(int index, String code, String description) {
        this.index = index;
        this.code = code;
        this.description = description;
    }

    /**
     * The indexes run 0, 1, 2 in declaration order.
     */
    public int getIndex() {
        return index;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return getDescription();
    }
}
