package SourceFile;

/**
 * Types of errors in collection session
 */

public enum PageErrorType {
    PAGE_DUPLICATE_SAME_LANG,
    PAGE_DUPLICATE_DIFFERENT_LANG,
    PAGE_MISSING,
    BAD_BOGEN_ID,
    BAD_PARTICIPANT,
    BAD_VERANSTALTUNG
}
