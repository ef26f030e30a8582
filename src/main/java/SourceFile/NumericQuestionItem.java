/*
 * Supplies the export column for a numeric question, either for its whole answer or for one digit
 * group of it. A digit group is selected by offset, length, group and padWidth, which are all -1
 * for whole-value columns. describeQuestion, label and valueFor all branch on rawData, formatted,
 * prefixed and whether group is -1, and they share the missing codes -99 (refused), -98 (second
 * refusal text) and -42 (not answered). resolveValue produces the averaged value from BaseEvalData
 * instead of a single participant's answer, scaled by the question's format string.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NonNls;

class NumericQuestionItem extends ExportColumn {
	final QuestionItem2 item;
	final Frage question;
	/**
	 * offset, length and padWidth select the characters of the zero-padded answer for a
	 * digit-group column; group is the 1-based number of that group used in labels and bounds.
	 */
	private final int offset;
	private final int length;
	private final int group;
	private final int padWidth;
	final boolean rawData;
	private final boolean formatted;
	final boolean prefixed;
	final boolean includeNotAnswered;
	private DecimalFormat format;

	/**
	 * Column for the whole answer value, not split into digit groups.
	 */
	public NumericQuestionItem(TextFormatter textFormatter, QuestionItem2 item, String prefix, String description, boolean rawData, boolean formatted, boolean prefixed, boolean includeNotAnswered, DecimalFormat format) {
		super(textFormatter, prefix, description);
		this.item = item;
		this.rawData = rawData;
		this.formatted = formatted;
		this.prefixed = prefixed;
		this.includeNotAnswered = includeNotAnswered;
		this.format = format;
		// -1 in all four fields marks a whole-value column; later code tests length == -1 or group
		// == -1 for this.
		offset = -1;
		length = -1;
		group = -1;
		padWidth = -1;
		question = item.getQuestion();
	}

	public NumericQuestionItem(TextFormatter textFormatter, QuestionItem2 item, String prefix, String description, boolean rawData, int offset, int length, int group, int padWidth, boolean prefixed, boolean includeNotAnswered, DecimalFormat format) {
		super(textFormatter, prefix, description);
		this.item = item;
		this.rawData = rawData;
		this.format = format;
		// Digit-group columns are never formatted, so writeSyntaxLine always gives them f8.0.
		formatted = false;
		this.offset = offset;
		this.length = length;
		this.group = group;
		this.padWidth = padWidth;
		this.prefixed = prefixed;
		this.includeNotAnswered = includeNotAnswered;
		question = item.getQuestion();
	}

	@Override
	public String describeQuestion() {
		String formatString = question.getFormatString(LANGUAGE);
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("\n");
		stringBuilder.append(getVariableName());
		stringBuilder.append(" -- ");
		StringBuilder questionText = new StringBuilder(item.getText());
		// For a non-raw digit-group column, the format string is appended in brackets. Segments
		// starting with # are counted from 1, and the one whose count equals group is wrapped in
		// [u]...[/u]; every segment is XML-escaped.
		if (!rawData && group != -1) {
			questionText.append(" (");
			int groupIndex = 0;
			for (String segment : Strings.tokenize(formatString)) {
				if (segment.startsWith("#")) {
					groupIndex++;
					if (groupIndex == group) {
						questionText.append("[u]").append(StringEscapeUtils.escapeXml11(segment)).append("[/u]");
					} else {
						questionText.append(StringEscapeUtils.escapeXml11(segment));
					}
				} else {
					questionText.append(StringEscapeUtils.escapeXml11(segment));
				}
			}
			questionText.append(")");
		}
		stringBuilder.append(translateOrEmpty(questionText.toString(), rawData));
		stringBuilder.append(": \n");
		// A formatted whole-value column is described in one of two ways. If its format string is
		// a standalone pattern or has exactly one hash token, it becomes a formatted number. If it
		// has more than one token, it is a single choice that lists each question value. Otherwise
		// it falls through to the plain number description below.
		if (!rawData && group == -1 && formatted) {
			if (Strings.isStandalonePattern(formatString) || Strings.getHashTokens(formatString).size() == 1) {
				stringBuilder.append("Typ: Formatierte Zahlenwertfrage.\n");
				appendFormatting(stringBuilder, formatString);
				stringBuilder.append("Minimum: ");
				stringBuilder.append(question.getGroupMinValue(null));
				stringBuilder.append("\nMaximum: ");
				stringBuilder.append(question.getGroupMaxValue(null));
				if (question.hasRefuse()) {
					stringBuilder.append("\nVerweigerungsantwort: ");
					stringBuilder.append(question.getRefuseValue(LANGUAGE));
					stringBuilder.append(" - ");
					stringBuilder.append("-99");
				}
				return stringBuilder.toString();
			}
			if (Strings.tokenize(formatString).size() > 1) {
				stringBuilder.append("Typ: Multiple-Choice Frage, Einfachauswahl.");
				stringBuilder.append("\nScalefactor: 1");
				for (String value : question.getValues(LANGUAGE)) {
					stringBuilder.append("\n");
					stringBuilder.append(getAnswerText(question, value, rawData));
					stringBuilder.append(" -- ");
					stringBuilder.append(translateOrEmpty(Strings.fillHashes(value, formatString), true));
					stringBuilder.append(" -- 0");
				}
				if (question.hasRefuse()) {
					String refuseText = question.getRefuseValue(LANGUAGE);
					stringBuilder.append("\n");
					stringBuilder.append(getAnswerText(question, refuseText, rawData));
					stringBuilder.append(" -- ");
					stringBuilder.append(translateOrEmpty(refuseText, true));
					stringBuilder.append(" -- 0");
				}
				if (includeNotAnswered) {
					stringBuilder.append("\n");
					stringBuilder.append("-42");
					stringBuilder.append(" -- \"nicht beantwortet\"");
					stringBuilder.append(" -- 0");
				}
				return stringBuilder.toString();
			}
		}
		stringBuilder.append("Typ: Zahlenwertfrage.\n");
		if (rawData) {
			if (formatString != null && formatString.trim().length() > 0) {
				appendFormatting(stringBuilder, formatString);
			}
			stringBuilder.append("Ausgabe in den Rohdaten: ");
			if (group != -1) {
				stringBuilder.append(NumberColumnFormat.ONE_PER_HASHGROUP.toString());
				stringBuilder.append("\nGruppe: ");
				stringBuilder.append(groupLabel());
			} else if (formatted) {
				stringBuilder.append(NumberColumnFormat.FORMATTED.toString());
			} else {
				stringBuilder.append(NumberColumnFormat.ONE_INT.toString());
			}
			stringBuilder.append("\n");
		}
		stringBuilder.append("Minimum: ");
		// A whole-value column passes null and gets the bounds of the whole question; a
		// digit-group column passes its group number.
		stringBuilder.append(question.getGroupMinValue(group == -1 ? null : group));
		stringBuilder.append("\nMaximum: ");
		stringBuilder.append(question.getGroupMaxValue(group == -1 ? null : group));
		if (question.hasRefuse()) {
			// Raw data gives each refusal text its own code: the first is -99 and the second, when
			// hasNegativeCode holds, is -98. Non-raw output joins both texts with " / " under the
			// single code -99, matching what valueFor returns.
			if (rawData) {
				stringBuilder.append("\nVerweigerungsantwort: ");
				stringBuilder.append(answerFor(LANGUAGE));
				stringBuilder.append(" - ");
				stringBuilder.append("-99");
				if (question.hasNegativeCode()) {
					stringBuilder.append("\nVerweigerungsantwort: ");
					stringBuilder.append(question.getRefuseValues(LANGUAGE).get(1));
					stringBuilder.append(" - ");
					stringBuilder.append("-98");
				}
			} else {
				stringBuilder.append("\nVerweigerungsantwort: ");
				stringBuilder.append(answerFor(LANGUAGE));
				if (question.hasNegativeCode()) {
					stringBuilder.append(" / ").append(question.getRefuseValues(LANGUAGE).get(1));
				}
				stringBuilder.append(" - ");
				stringBuilder.append("-99");
			}
		}
		if (includeNotAnswered) {
			stringBuilder.append("\nNicht beantwortet: ");
			stringBuilder.append("-42");
		}
		return stringBuilder.toString();
	}

	private void appendFormatting(@NonNls StringBuilder stringBuilder, String formatString) {
		stringBuilder.append("Formatierung: ");
		stringBuilder.append(formatString);
		stringBuilder.append("\n");
	}

	@Override
	protected void writeSyntaxLine(@NonNls LineBuffer lineBuffer) {
		if (formatted) {
			lineBuffer.append(getVariableName() + " " + getColumnSpec() + " ");
		} else {
			lineBuffer.append(getVariableName() + " f8.0 ");
		}
	}

	@Override
	protected void writeSyntaxWithLabels(@NonNls LineBuffer lineBuffer, List<String> variableDescriptions) {
		lineBuffer.newLine();
		String variableName = getVariableName();
		if (formatted) {
			// Both branches write the same variable label; they differ only in the format, where
			// the column spec is used for formatted columns and f8.0 otherwise.
			lineBuffer.append("var lab " + variableName + "  " + lookupCode(item.getText() + groupLabel()) + " .");
			lineBuffer.newLine();
			lineBuffer.append("format " + variableName + "(" + getColumnSpec() + ") .");
			lineBuffer.newLine();
		} else {
			lineBuffer.append("var lab " + variableName + "  " + lookupCode(item.getText() + groupLabel()) + " .");
			lineBuffer.newLine();
			lineBuffer.append("format " + variableName + "(f8.0) .");
			lineBuffer.newLine();
		}
	}

	@Override
	protected void writeRSyntax(RSyntaxWriter sw) {
		sw.writeVariable(this, includeNotAnswered);
	}

	@NonNls
	private String groupLabel() {
		if (group != -1) {
			return " Gruppe " + group;
		} else {
			return "";
		}
	}

	@Override
	public String getVariableName() {
		return label(true);
	}

	@Override
	public String resolveValue(BaseEvalData voteCountProvider, Course course, ModelHolder person) {
		Person personModel = person.getModel();
		// The scale comes from the format string in the canonical language, so it is the same
		// whatever the export language is.
		double scaled = Strings.getScale(getSourceItem().getQuestion().getFormatString(Language.CANONICAL_LANGUAGE));
		double average;
		if (group == -1) {
			average = voteCountProvider.average(course, personModel, question, false, false);
		} else {
			// A digit-group column averages only the selected part of each answer, using padWidth,
			// length and offset in the same way as valueFor.
			average = voteCountProvider.averageOfRange(course, personModel, question, padWidth, length, offset);
		}
		// Both a NaN average and an average of exactly 0 produce an empty cell.
		if (average != 0 && !((Double.isNaN(average)))) {
			return format.format(average / scaled);
		}
		return "";
	}

	/**
	 * Without prefix, the name is built from the question text. A whole value uses the text alone,
	 * a raw group column adds "_" and the group number, and any other group column adds "0000" and
	 * the group number. For example, text q5 with group 2 becomes q5_2 raw or q500002 otherwise.
	 * With prefix, the item text gets " (group)" for a group column, describeGroup when pretty,
	 * and the prefix for raw data, and the result is then translated.
	 */
	String label(boolean pretty) {
		if (!prefixed) {
			String questionText = buildQuestionText(item, rawData, pretty);
			if (length == -1) {
				return questionText;
			} else if (rawData) {
				return questionText + "_" + group;
			} else {
				return questionText + "0000" + group;
			}
		} else {
			String text = item.getText();
			if (length != -1) {
				text += " (" + group + ")";
			}
			if (pretty) {
				text += describeGroup(item);
			}
			if (rawData) {
				text = prefix + text;
			}
			return translateOrEmpty(text, true);
		}
	}

	@Override
	public String getDisplayText() {
		String text = buildQuestionText(item, true, true);
		if (length == -1) {
			return text;
		} else {
			return text + "_" + group;
		}
	}

	@Override
	protected String getNote() {
		// replaceFirst reads prefix as a regular expression and removes only its first match.
		return label(false).replaceFirst(prefix, "");
	}

	@Override
	public String valueFor(SurveyParticipation participation, DataSourceType type, ModelHolder model) {
		List<String> values = fetchValues(participation, model, type);
		if (values != null && !values.isEmpty()) {
			String value = values.get(0);
			// A refused or missing value is handled in three ways. Raw prefixed output shows the
			// refusal text, using the second text for -98 when a negative code exists. Raw
			// unprefixed output keeps the stored code. Non-raw output always gives -99.
			if (question.hasRefuse() && HiddenAnswers.isMissingValue(value)) {
				if (rawData) {
					if (prefixed) {
						if (question.hasNegativeCode() && value.equals("-98")) {
							return translateOrEmpty(question.getRefuseValues(LANGUAGE).get(1), true);
						} else {
							return translateOrEmpty(question.getRefuseValue(LANGUAGE), true);
						}
					} else {
						return value;
					}
				} else {
					return "-99";
				}
			}
			String formatString = question.getFormatString(LANGUAGE);
			// The min/max check runs only when the question has no format string. An out-of-range
			// integer is then written as not answered (-42, or empty when includeNotAnswered is
			// false).
			if (formatString == null && !Stuff.isNullOrEmpty(value)) {
				Integer intValue = Stuff.toInteger(value);
				if (intValue < question.getMinValue() || intValue > question.getMaxValue()) {
					if (includeNotAnswered) {
						return "-42";
					} else {
						return "";
					}
				}
			}
			if (length == -1) {
				if (formatted && rawData) {
					// Raw formatted whole values are shown with their digits filled into the
					// format string's hashes.
					return translateOrEmpty(Strings.fillHashes(value, formatString), true);
				}
				return value;
			}
			// The value is left-padded with zeros to padWidth, the length characters starting at
			// offset are taken, and leading zeros are stripped while at least one character is
			// kept. For example, 4507 with padWidth 6 becomes 004507; offset 2, length 2 gives 45;
			// and offset 0, length 2 gives 00, which becomes 0.
			while (value.length() < padWidth) {
				value = "0" + value;
			}
			return value.substring(offset, offset + length).replaceFirst("^0+(.+)$", "$1");
		} else {
			// No stored answer gives -42 when includeNotAnswered is set, otherwise an empty cell.
			if (includeNotAnswered) {
				return "-42";
			} else {
				return "";
			}
		}
	}

	List<String> fetchValues(SurveyParticipation participation, ModelHolder model, DataSourceType type) {
		return findAnswerList(participation, model, item, type);
	}

	String answerFor(Language language) {
		return question.getRefuseValue(language);
	}

	@Override
	protected QuestionItem2 getSourceItem() {
		return item;
	}

	@Override
	public void prepareExport(ImportRecord record, String answer, Course course, Person person) {
		// When isValidAnswer is true nothing is recorded; otherwise a rating is added under the
		// display text.
		if (isValidAnswer(answer)) {
			return;
		}
		record.addRating(getDisplayText(), new VoteRepository(answer, course, person, question));
	}

	@Override
	public boolean isSkipped(ImportRecord record, String answer, Person person) {
		// Returns true when isValidAnswer holds or the answer is missing or refused; otherwise the
		// result is whether the answer is a number within the question's range.
		if (isValidAnswer(answer)) {
			return true;
		}
		if (isMissingOrRefused(question, answer)) {
			return true;
		}
		return question.isNumberInRange(answer);
	}

}
