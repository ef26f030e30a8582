/*
 * Selects how TestSpecExporter obtains the access tokens it writes into each client spec.
 */
package SourceFile;

public enum AuthVariant {
    UNIVERSALTOKEN,
    NEW_TOKENS,
    NEW_PARTICIPANTS,
    NEW_KLOPS_TOKENS,
    EXISTING_KLOPS_TOKENS,
    ;
}
