package SourceFile;

/**
 * Binds AnswerRecord rows to PlausibilityData records for the generic import.
 */
public class PlausibilityDataSet extends ImportData<AnswerRecord, PlausibilityData> {
}
