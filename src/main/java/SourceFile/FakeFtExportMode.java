/*
 * Two export choices, each pairing a label, returned by toString and getDisplayName, with the id
 * returned by getDbId.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum FakeFtExportMode implements Identifiable {
    DONT_EXPORT("Nicht exportieren", "dont_export"), EXPORT_AS_FAKE_FT("Als separate Elemente exportieren", "export_as_fake_ft");

    String label;

    private String dbId;

    /**
     * The label comes first, then the id.
     */
    FakeFtExportMode(String label, String dbId) {
        this.label = label;
        this.dbId = dbId;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public @NotNull String getDbId() {
        return dbId;
    }

    @Override
    public @NotNull String getDisplayName() {
        return label;
    }
}
