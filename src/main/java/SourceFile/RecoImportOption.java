/*
 * Preprocessing features that an import view can offer through getOptions.
 */
package SourceFile;

public enum RecoImportOption
{
    TWO_ON_ONE,
    MULTIPAGE_TIFF,
    FORCE_QUESTIONNAIRE_ID,
    PDF_SCANS

}
