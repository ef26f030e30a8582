package SourceFile;

/**
 * Types of warnings in collection session
 */

public enum PageWarningType {
    PAGE_WITHOUT_PSEUDONYM_BARCODE,
    PAGE_WITH_GROUP_PSEUDONYM,
    MISSING_PAGES,
    QUESTIONNAIRE_ALREADY_PARKED,
    QUESTIONNAIRE_ALREADY_SUBMITTED
}
