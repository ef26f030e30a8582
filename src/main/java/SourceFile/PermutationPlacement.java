/*
 * Placement values for the permutation dialog's combo, each with a stored integer code and a
 * localized label. fromCode maps a stored code back to its value, and displayFormatter shows the
 * label.
 */
package SourceFile;

public enum PermutationPlacement {
    TOP(1, Messages.getString("klauspermudia.nap.top")),
    BOTTOM(2, Messages.getString("klauspermudia.nap.bottom")),
    PERMUTE(3, Messages.getString("klauspermudia.nap.permute"));

    /**
     * Values that are not placements print through String.valueOf, and null prints as empty text.
     */
    public final static Formatter displayFormatter = (o) -> {
        if (!(o instanceof PermutationPlacement)) {
            return o == null ? "" : String.valueOf(o);
        }
        return ((PermutationPlacement)o).label;
    };

    private int code;
    private String label;

    private PermutationPlacement(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public static PermutationPlacement fromCode(int code) {
        for (PermutationPlacement pn : values()) {
            if (pn.code == code) {
                return pn;
            }
        }
        // Code 2 gives BOTTOM, while an unmatched code such as 0 or 7 falls back to TOP.
        return TOP;
    }
}
