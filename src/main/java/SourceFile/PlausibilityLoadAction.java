/*
 * Imports plausibility values from CSV, one participant per row. createRecord supplies an empty
 * PlausibilityData, which the columns fill during validation. importRecord hands each row to
 * loadPlausibilityData. That method first computes the participant's current values, then applies
 * the row's CSV values over them through ApplyPlausibilityChanges.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PlausibilityLoadAction extends CsvImportTask2 {


	public PlausibilityLoadAction(PlausibilityDataSet dataSet) {
		super(dataSet);
	}

	@Override
	public String getName() {
		return "Plausibilisierungsdaten aus CSV-Datei laden";
	}

	@Override
	protected String getProgressTitle() {
		return getName();
	}

	protected void loadPlausibilityData(PlausibilityData plausibilityData) {
		SurveyParticipation record = plausibilityData.getRawRecord();
		// The model comes from the participant's own questionnaire, so each row can belong to a
		// different survey.
		QuestionnaireModel model = PreparePlausibilityTask.createModel(record.getSurvey().getQuestionnaire());
		List<SurveyParticipation> courses = new ArrayList<>(1);
		courses.add(record);

		// Progress of the preparation step is reported as a slice of this task's progress.
		var progressReporter = new ProgressSlice(this);
		HashMap<DataSourceType, Map<Integer, Map<Integer, String>>> valueMap = new HashMap<>();
		// Fills valueMap with the participant's current values, keyed by source type, then
		// participant key, then question id.
		PreparePlausibilityTask.preparePlausibilityData(courses, model, valueMap, progressReporter);

		Map<Integer, Map<Integer, String>> normalData = valueMap.get(DataSourceType.NORMAL);
//		Danach alles drüber schreiben was die CsvData enthält.
		Map<Integer, String> toOverwrite = plausibilityData.getValues();
		// The CSV values go under key 0, the same key PlausibilityQuestionStep reads for the
		// single participant passed in courses.
		Map<Integer, Map<Integer, String>> raw = Map.of(0, toOverwrite);
		ApplyPlausibilityChanges applyPlausibilityChanges = new ApplyPlausibilityChanges(courses, normalData, raw, model);
		applyPlausibilityChanges.execute();
	}


	protected PlausibilityData newData() {
		return new PlausibilityData();
	}

	@Override
	public String getImageIconName() {
		return "tb_load_data_plausibility_check_from_csv.svg";
	}

	@Override
	protected Object createRecord() {
		return newData();
	}

	@Override
	protected void importRecord(Object o) {
		// Records arriving here come from createRecord, so the cast holds.
		var record = (PlausibilityData) o;
		loadPlausibilityData(record);

	}
}
