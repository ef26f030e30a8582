/*
 * Three choices for free text questions in QuestionExportFilter: DONT_EXPORT hides them all,
 * EXPORT_ONLY_PUBLIC keeps those marked public, and EXPORT_ALL keeps all.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum PublicExportMode implements Identifiable {
    DONT_EXPORT("Nicht exportieren", "dont_export"), EXPORT_ALL("Alle exportieren", "export_all"), EXPORT_ONLY_PUBLIC(
            "Nur öffentliche exportieren", "export_only_public");

    String label;

    private String dbId;

    /**
     * The label comes first, then the id returned by getDbId.
     */
    PublicExportMode(String label, String dbId) {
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
