/*
 * Supplies the export column for a free value of the participation at position index. In closed
 * mode it is coded as a number from a sorted choice list; in free mode the text is output as it
 * is. describeQuestion, getVariableName and computeCellValue all branch on free. The choice order
 * set by the constructor defines the codes that describeQuestion lists and computeCellValue
 * returns.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;
import java.util.Map;

public class SingleChoiceItem extends ExportColumn {
	private final int index;
	private final String column;
	private final boolean free;
	private final List<String> choices;

	protected SingleChoiceItem(TextFormatter textFormatter, String prefix, String description, String column, int index, boolean free, List<String> choices) {
		super(textFormatter, prefix, description);
		this.index = index;
		this.free = free;
		this.column = column;
		this.choices = choices;
		// List.sort reorders the passed list itself, so the caller's list is re-sorted with the
		// collator; codes follow this sorted order.
		this.choices.sort(Messages.getCollator());
	}

	@Override
	protected void writeSyntaxLine(LineBuffer lineBuffer) {
		lineBuffer.append(getVariableName() + " " + getColumnSpec() + " ");
	}

	@Override
	protected String describeQuestion() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("\n");
		stringBuilder.append(getVariableName());
		stringBuilder.append(" -- Befragtenspalte: ");
		stringBuilder.append(translateOrEmpty(column, true));
		int counter = 1;
		if (free) {
			stringBuilder.append(": \nTyp: Befragtenspalte.");
		} else {
			stringBuilder.append(": \nTyp: Multiple-Choice Frage, Einfachauswahl.");
		}
		for (String choice : choices) {
			stringBuilder.append("\n");
			// Free mode lists each choice text as its own value; closed mode numbers the choices
			// from 1 and adds " -- 0".
			if (free) {
				stringBuilder.append(choice);
			} else {
				stringBuilder.append(counter++);
			}
			stringBuilder.append(" -- ");
			stringBuilder.append(translateOrEmpty(choice, true));
			if (!free) {
				stringBuilder.append(" -- 0");
			}
		}
		return stringBuilder.toString();
	}

	@Override
	protected void writeSyntaxWithLabels(LineBuffer lineBuffer, List<String> variableDescriptions) {
		lineBuffer.newLine();
		String spss = lookupCode(column);
		if (!getVariableName().equals(spss)) {
			lineBuffer.append("var lab " + getVariableName() + " " + spss + " .");
			lineBuffer.newLine();
		}
		lineBuffer.append("format " + getVariableName() + "(" + getColumnSpec() + ") .");
		lineBuffer.newLine();
	}

	@Override
	public String getVariableName() {
		if (!free) {
			return getDisplayText();
		} else {
			// Free columns are named after the column made safe, with "free" plus the index given
			// to toSafeName as its second argument; closed columns use the display name.
			return NameNormalizer.toSafeName(column, "free" + index);
		}
	}

	@Override
	public String getDisplayText() {
		// For example, index 3 gives fr_00003.
		return "fr_0000" + index;
	}

	@Override
	protected String getNote() {
		return null;
	}

	@Override
	public String computeCellValue(Map<String, SurveyParticipation> surveyParticipations, DataSourceType type, ModelHolder model) {
		// Only the first participation in the map is read; an empty map throws
		// NoSuchElementException.
		String value = surveyParticipations.values().iterator().next().getFreeValue(index);
		if (!free) {
			// A value that is not among the choices, including null, gives indexOf -1 and
			// therefore the code "0".
			return String.valueOf(choices.indexOf(value) + 1);
		} else {
			if (Stuff.isNullOrEmpty(value)) {
				return "";
			} else {
				return translateOrEmpty(value, true);
			}
		}
	}

	@Override
	public String valueFor(SurveyParticipation participation, DataSourceType type, ModelHolder model) {
		throw new UnsupportedOperationException();
	}

}
