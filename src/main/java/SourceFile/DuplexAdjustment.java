/*
 * Duplex modes with localized names; pageOffset returns 0, the page mod 2 for A4, or the pages
 * left to a multiple of four for A3 (page 5 gives 3, page 8 gives 0).
 */
package SourceFile;

public enum DuplexAdjustment {
    NO_DUPLEX(Messages.getString("duplex.adjust.none")),
    A4_DUPLEX(Messages.getString("duplex.adjust.for.a4")),
    A3_DUPLEX(Messages.getString("duplex.adjust.for.a3"));

    private String displayName;

    DuplexAdjustment(String displayName) {
        this.displayName = displayName;
    }

    public int pageOffset(int page) {
        return this == A4_DUPLEX ? page % 2 : this == A3_DUPLEX ? (4 - page % 4) % 4 : 0;
    }

    public String getDisplayName() {
        return displayName;
    }
}
