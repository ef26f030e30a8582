/*
 * Zoom positions of the review view, with a corner test and a short label for most of them.
 */
package SourceFile;

public enum ZoomTarget {
    QUEST_ZOOM, ZOOMED_OUT, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, ID, BARCODE128, PSEUDO_CORNER;

    public boolean isCorner() {
        return switch (this) {
            case ZOOMED_OUT, ID, BARCODE128 -> false;
            case TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, PSEUDO_CORNER -> true;
            // QUEST_ZOOM lands here, so it is not a corner.
            default -> false;
        };
    }

    public String getLabel() {
        return switch (this) {
            case TOP_LEFT -> "TL";
            case TOP_RIGHT -> "TR";
            case BOTTOM_LEFT -> "BL";
            case BOTTOM_RIGHT -> "BR";
            case ID -> "ID";
            case BARCODE128 -> "BARCODE128";
            case PSEUDO_CORNER -> "ALL_SEL";
            default -> null;
        };
    }

    /**
     * Only the sign matters: fromValue(-1) is ZOOMED_OUT, fromValue(0) and fromValue(7) are
     * QUEST_ZOOM.
     */
    public static ZoomTarget fromValue(int pI) {
        if (pI < 0)
            return ZOOMED_OUT;
        return QUEST_ZOOM;
    }
}
