/*
 * Handles one question as an import column. formatSource recomputes the participant's stored
 * answer, preferring the plausibility-checked value over the normal one. validate rejects edits to
 * image-backed paper answers and to formula questions, and otherwise stores a valid value in the
 * row. Multi-option values joined by "|" are sorted in both formatSource and formatValue, so old
 * and new values compare in the same order. renderChange marks rows with a removed value in red.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.util.streamex.StreamEx;

/**
 * Behandelt das laden und bestätigen der Antworten auf eine Frage.
 */
class PlausibilityQuestionStep extends ImportColumn<SurveyParticipation, PlausibilityData> {
	private final Frage question;

	public PlausibilityQuestionStep(Frage question) {
		this.question = question;
	}

	@Override
	public String formatSource(SurveyParticipation participation) {
		// Recomputes all plausibility values for this single participant on every call, since
		// nothing is cached between columns or rows.
		var model = PreparePlausibilityTask.createModel(participation.getSurvey().getQuestionnaire());
		List<SurveyParticipation> courses = new ArrayList<>(1);
		courses.add(participation);

		var progressReporter = new ProgressSlice(null);
		HashMap<DataSourceType, Map<Integer, Map<Integer, String>>> valueMap = new HashMap<>();
		PreparePlausibilityTask.preparePlausibilityData(courses, model, valueMap, progressReporter);

		// A plausibility-checked value takes precedence; null is returned only when neither source
		// has a value for this question.
		String str = findValue(valueMap, DataSourceType.PLAUSI);
		if (str != null) {
			// A stored "c|a|b" is shown as "a|b|c".
			return str.contains("|") ? sortOptions(str) : str;
		}
		String normal = findValue(valueMap, DataSourceType.NORMAL);
		if (normal == null) {
			return null;
		}
		return normal.contains("|") ? sortOptions(normal) : normal;
	}

	private String findValue(HashMap<DataSourceType, Map<Integer, Map<Integer, String>>> valueMap, DataSourceType sourceType) {
		var valuesMap = valueMap.get(sourceType);

		if (valuesMap == null) {
			return null;
		}
		// Key 0 holds the values of the only participant passed to the preparation.
		var orderedValues = valuesMap.get(0);
		if (orderedValues == null) {
			return null;
		}
		return orderedValues.get(question.getRecordId());
	}

	@Override
	public String validate(String value, PlausibilityData plausibilityData, List<PlausibilityData> list) {
		var rawRecord = plausibilityData.getRawRecord();
		// Only paper records of free-text questions, or of multiple-choice questions with an
		// "other" option, get the image-comment check.
		if (rawRecord.isPaper() && (question.isFreetext() || (question.isMcChoice() && question.hasOther()))) {
			var groupByRawData = ImageComment.groupByRawData(List.of(rawRecord.getId()));
			// Any image comment recorded for this question on this record blocks the change.
			var seen = groupByRawData.containsKey(question.getRecordId());
			if (seen) {
				return "Nicht abgetippte Freitextantworten und Kommentare dürfen nicht verändert werden.";
			}
		}
		// Formula questions are refused for every record, checked after the paper case.
		if (question.hasFormula()) {
			return "Antworten auf Formelfragen können nicht verändert werden.";
		}
		// A value is stored only when validation returns no message; otherwise the row keeps its
		// previous value for this question.
		var message = PreparePlausibilityTask.validateValue(question, value);
		if (message == null) {
			plausibilityData.setValue(question.getRecordId(), value);
		}
		return message;
	}

	@Override
	public String formatValue(PlausibilityData plausibilityData) {
		var string = plausibilityData.getValues().get(question.getRecordId());
		if (string != null && string.contains("|")) {
			string = sortOptions(string);
		}
		return string;
	}

	@Override
	public String getTitle() {
		return question.getCodeplanOrDefault();
	}

	/**
	 * Sorting is by string, so "9|10" becomes "10|9", because '1' sorts before '9'; trailing empty
	 * parts such as in "a|" are dropped by split.
	 */
	private static String sortOptions(String str) {
		String[] split = str.split("\\|");
		Arrays.sort(split);
		return StreamEx.of(split).joining("|");
	}

	@Override
	public String renderChange(SurveyParticipation participation, PlausibilityData data) {
		String s = super.renderChange(participation, data);
		// When the base rendering strikes out a value, every plain td cell of that row gets a red
		// background.
		if (s.contains("<s>")) {
			s = s.replaceAll("<td>", "<td style=\"background-color:rgb(197, 110, 110);\">");
		}
		return s;
	}
}
