/*
 * Exports one course as a 0/1 column of a combined multiple-choice variable: the cell is 1 when
 * the participation's group has that course among its selected surveys, otherwise 0.
 */
package SourceFile;

import java.util.List;
import java.util.Map;

public class MultiChoiceOptionColumn extends ExportColumn {

	private final Course item;
	private final int index;

	protected MultiChoiceOptionColumn(TextFormatter formatter, Course item, int index) {
		super(formatter, "", "");

		this.item = item;
		this.index = index;
	}

	@Override
	protected String describeQuestion() {
		StringBuilder out = new StringBuilder();

		// Only the column with index 1 writes the shared header, so the header appears once above
		// the numbered option lines.
		if(index == 1) {
			out.append("\n");
			out.append("fr_");
			out.append("000000");
			out.append(" -- ");
			out.append(translateOrEmpty("Kategorien", true));
			out.append(": \nTyp: Multiple-Choice Frage, Mehrfachauswahl.");
			out.append("\n");
		}

		out.append(index);
		out.append(" -- ");
		out.append(translateOrEmpty(item.getName15(), true));
		out.append(" -- 0");
		return out.toString();
	}

	@Override
	protected void writeSyntaxLine(LineBuffer output) {
		//noop
	}

	@Override
	protected void writeSyntaxWithLabels(LineBuffer output, List<String> missingValues) {
		//noop
	}

	@Override
	public String getVariableName() {
		return "fr_000000_" + index;
	}

	@Override
	protected String getNote() {
		return null;
	}

	@Override
	public String computeCellValue(Map<String, SurveyParticipation> responses, DataSourceType type, ModelHolder modelHolder) {
		// Ignores the keys and reads the first participation the map yields, so valueFor is never
		// reached from here.
		SurveyParticipation response = responses.values().iterator().next();
		return response.getGroup().getSelectedSurveys().contains(item)?"1":"0";
	}
	
	@Override
	public String valueFor(SurveyParticipation response, DataSourceType type, ModelHolder modelHolder) {
		// Unsupported because computeCellValue above never delegates to it.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean producesColumn() {
		return false;
	}
}
