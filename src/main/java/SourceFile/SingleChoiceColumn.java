/*
 * Exports the category of each participation's course as one single-choice variable fr_00, coded
 * by position in the sorted list of category names gathered from the courses that have responses.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SingleChoiceColumn extends ExportColumn {

	private final List<String> categories = new ArrayList<>();

	protected SingleChoiceColumn(TextFormatter formatter, List<Course> courses, String prefix, String suffix) {
		super(formatter, prefix, suffix);

		for(Course course : courses) {
			if(!course.hasAnyResponses()) {
				continue;
			}

			String category = course.getCategory().getName();

			// Each name is kept once, and the list is sorted so that describeQuestion's numbering
			// and valueFor's codes agree.
			if(!categories.contains(category)) {
				categories.add(category);
			}
		}

		Collections.sort(categories);
	}

	@Override
	protected String describeQuestion() {
		StringBuilder out = new StringBuilder();
		out.append("\n");
		out.append(getVariableName());
		out.append(" -- ");
		out.append(translateOrEmpty("Kategorie", true));
		out.append(": \nTyp: Multiple-Choice Frage, Einfachauswahl.");

		// Numbering starts at 1 to match the +1 in valueFor.
		int i = 1;

		for(String category : categories) {
			out.append("\n");
			out.append(i);
			out.append(" -- ");
			out.append(translateOrEmpty(category, true));
			out.append(" -- 0");
			i++;
		}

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
		return "fr_00";
	}

	@Override
	protected String getNote() {
		return null;
	}

	@Override
	public String valueFor(SurveyParticipation response, DataSourceType type, ModelHolder model) {
		// Example: with categories A and B, a course in B gives 2; a name not in the list gives
		// indexOf -1, so 0.
		return String.valueOf(categories.indexOf(response.getCourse().getCategory().getName()) + 1);
	}

	@Override
	protected boolean producesColumn() {
		return false;
	}
}
