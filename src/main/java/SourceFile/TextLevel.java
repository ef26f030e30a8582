package SourceFile;

/**
 * Ebenen für Text
 */
public enum TextLevel {
    /** Überschrift erster Ebene */
    FIRST_LEVEL_HEADING,
    /** Überschrift zweiter Ebene*/
    SECOND_LEVEL_HEADING,
    /** Normaler Text */
    NORMAL_TEXT,
}
