package SourceFile;

/**
 * {@link WizardStep} als Zusammenfassung und Mitteilung der Ergebnisse.
 */
public class CsvImportResultStep extends ImportPreviewReport<CsvImportModel, Course, DateRangeSettings> {


}
