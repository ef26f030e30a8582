/*
 * Line-ending choices, each with a display label, the literal separator characters, a numeric code
 * and a storage key. Both toString and getDisplayName return the label.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum LineSeparator2 implements Identifiable {

    LF("Linux/Mac (LF)", "\n", 1, "lf"),
    CRLF("Windows (CR LF/EOL)", "\r\n", 2, "crlf");

    private String displayName;

    @NonNls
    private String separator;

    private String dbId;

    private int code;

    LineSeparator2(@NonNls String displayName, @NonNls String separator, int code, String dbId) {
        this.separator = separator;
        this.displayName = displayName;
        this.code = code;
        this.dbId = dbId;
    }

    public String getLabel() {
        return displayName;
    }

    /**
     * Returns the actual characters: one for LF and two for CRLF.
     */
    public String getSeparator() {
        return separator;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    @Override
    public String getDbId() {
        return dbId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }
}
