package SourceFile;

/**
 * Binds SurveyParticipation rows to PlausibilityData records for the generic import.
 */
public class PlausibilityDataSet extends ImportData<SurveyParticipation, PlausibilityData> {
}
