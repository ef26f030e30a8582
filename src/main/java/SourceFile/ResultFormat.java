/*
 * Lists the report output formats, each with a numeric code, a file extension and a German display
 * name. The extension also serves as the database id, and the numeric code is mapped back with a
 * PDF fallback.
 */
package SourceFile;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public enum ResultFormat implements Identifiable {

    PDF(1, "pdf", "PDF-Datei"),
    DOCX(2, "docx", "Word-Datei"),
    PPTX(3, "pptx", "Powerpoint-Datei"),
    CSV(4, "csv", "CSV-Datei"),
    XLSX(5, "xlsx", "XLSX-Datei");

    /**
     * Formats grouped by capability; the task's exporter selection accepts exactly the formats in
     * `EXPORTABLE`.
     */
    public static final EnumSet<ResultFormat> MERGEABLE = EnumSet.of(PDF, DOCX);

    public static final EnumSet<ResultFormat> EXPORTABLE = EnumSet.of(PDF, DOCX, PPTX);

    private int code;

    ResultFormat(int code, String ext, String displayName) {
        this.code = code;
        this.extension = ext;
        this.displayName = displayName;
    }

    private String extension;

    public String getExtension() {
        return extension;
    }

    public int getCode() {
        return code;
    }

    private String displayName;

    public String toString() {
        return displayName;
    }

    @org.jetbrains.annotations.NotNull
    public static ResultFormat fromCode(int code) {
        for (ResultFormat t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return PDF;
    }

    /**
     * Exact, case-sensitive comparison without a leading dot: "pdf" matches, "PDF" and ".pdf" do
     * not; null gives false.
     */
    public static boolean isKnownExtension(String ext) {
        if (ext == null) {
            return false;
        }
        for (ResultFormat t: values()) {
            if (t.extension.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public String getDbId() {
        return extension;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public String getDisplayName() {
        return displayName;
    }
}
