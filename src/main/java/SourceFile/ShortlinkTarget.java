/*
 * Maps each shortlink target to the string kept in the shortlink table's target column, and maps
 * that string back to the target.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum ShortlinkTarget {
    QUESTOR_LOGIN("login"), ANONYMIZE("anonymize"), ZENSUS_SHORTLINK("sl"), ZENSUS_RESULT_SHORTLINK("rl"),

    QUESTOR_RESULT("abruf"), IMMEDIATE_RESULT("immediateresult"), EMAIL_VALIDATION("emailvalidation"), KLAUS_LOGIN("exam");

    @NonNls
	private final String value;

    ShortlinkTarget(@NonNls String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Scans the values for an exact, case-sensitive match; for example "sl" yields
     * ZENSUS_SHORTLINK. A null or unknown value throws IllegalStateException instead of returning
     * null.
     */
    public static ShortlinkTarget fromValue(String value) {
        if (value == null) {
            throw new IllegalStateException("no value given for target");
        }
        for (ShortlinkTarget target : values()) {
            if (target.value.equals(value)) {
                return target;
            }
        }
        throw new IllegalStateException("unknown target: " + value);
    }
}
