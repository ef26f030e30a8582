/*
 * Selects which FileNameBuilder methods produce a path and which result map records it.
 */
package SourceFile;

public enum PathMode {
    VERANSTALTUNG, PERSON, PARTICIPANT, SURVEY, SUMMARY, CATEGORY, EXAM;
}
