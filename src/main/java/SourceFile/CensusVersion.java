/*
 * Two census variants, each with a display label and a stored id; fromDbId maps a stored id back
 * to its constant.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum CensusVersion implements Identifiable {
    Z5("Klassisch (Zensus 5 und früher)", "z5"),
    Z6("Aktuell (ab Zensus 6)", "z6");

    private final String displayName;
    private final String dbId;

    CensusVersion(String displayName, String dbId) {
        this.displayName = displayName;
        this.dbId = dbId;
    }

    @NotNull
    @Override
    public String getDbId() {
        return dbId;
    }

    @NotNull
    @Override
    public String getDisplayName() {
        return displayName;
    }

    public static CensusVersion fromDbId(String dbId) {
        for (CensusVersion v : values()) {
            if (v.dbId.equals(dbId)) {
                return v;
            }
        }
        // An unknown id, or null, falls back to Z6, since equals never matches null.
        return Z6;
    }
}
