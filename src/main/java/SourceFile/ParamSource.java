package SourceFile;

/**
 * Tells which way an entry is read and written: through database definitions or through an
 * ExamSetting handler.
 */
public enum ParamSource {
    DB_PARAM,
    CUSTOM
}
