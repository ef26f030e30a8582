package SourceFile;

/**
 * Tells validateShortname how far to check and how detailed the message for a taken name should
 * be.
 */
public enum ShortlinkCheckMode {
    /**
     * Checks the shortlink syntax and that it doesn't overlap with routes, but doesn't check the database.
     */
    SYNTAX_ONLY,

    /**
     * Checks syntax and database and returns a summary message
     */
    EXISTING,

    /**
     * Checks syntax and database and returns a detailed message
     */
    EXISTING_DETAILED,
    ;
}
