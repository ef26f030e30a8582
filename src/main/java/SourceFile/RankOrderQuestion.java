/*
 * Import/export column for one rank position of a rank-order question, with one instance per
 * position. The constructor turns the zero-based index into a one-based position and looks up that
 * position's canonical answer label. Stored answers are strings of the form "zero-based
 * position:rank". valueFor picks the entry whose prefix matches this column, and prepareExport
 * builds such strings from imported values. Only the index-0 column writes the question header in
 * describeQuestion, so consecutive columns read as one block. resolveValue reports the mean rank
 * for this position.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RankOrderQuestion extends ExportColumn {
	private final QuestionItem2 item;
	private final Frage question;
	private final int index;
	private final String label;
	private final boolean withPrefix;
	private final boolean compact;
	private final boolean hasOther;
	private final boolean hasNoAnswer;
	private final boolean isFirst;
	private DecimalFormat formatter;

	public RankOrderQuestion(TextFormatter textFormatter, QuestionItem2 item, String prefix, String suffix,
	        int index, boolean withPrefix, boolean compact, boolean hasOther, boolean hasNoAnswer, DecimalFormat formatter) {
		super(textFormatter, prefix, suffix);
		this.item = item;
		// isFirst is read before the increment. From here on, index is one-based: index 0 becomes
		// position 1, and that column writes the header.
		this.isFirst = index == 0;
		index++;
		this.index = index;
		this.withPrefix = withPrefix;
		this.compact = compact;
		this.hasOther = hasOther;
		this.hasNoAnswer = hasNoAnswer;
		this.question = Objects.requireNonNull(item.question());
		label = question.formatAnswerIndexCanonical(index);
		this.formatter = formatter;
	}

	@Override
	public String describeQuestion() {
		StringBuilder builder = new StringBuilder();

		final boolean isLeader = isFirst;
		if (isLeader) {
			builder.append("\n");
			builder.append(buildQuestionText(item, withPrefix, true));
			builder.append(" -- ");
			builder.append(translateOrEmpty(item.getText(), true));
			builder.append(": \n");
			builder.append("Typ: Rangordnungsfrage.\n");
		}
		// Every column writes its own "position -- label" line; the header above appears only for
		// the first column.
		builder.append(index);
		builder.append(" -- ");
		builder.append(translateOrEmpty(label, true));

		// add entry for no value
		if (hasOther && hasNoAnswer) {
			builder.append("\n");
			builder.append("-42");
			builder.append(" -- \"nicht beantwortet\"");
		}

		return builder.toString();
	}

	@Override
	protected void writeSyntaxLine(LineBuffer lineBuffer) {
		lineBuffer.append(getVariableName() + " f8.0 ");
	}

	@Override
	protected void writeSyntaxWithLabels(LineBuffer lineBuffer, List<String> secondLineBlock) {
		lineBuffer.newLine();

		final String name = getVariableName();
		lineBuffer.append("var lab "
				+ name
				+ "  "
				+ lookupCode(appendSuffix(question.getLabel(LANGUAGE), label))
				+ " .");

		lineBuffer.newLine();
		lineBuffer.append("format " + name + "(f8.0) .");
		lineBuffer.newLine();
	}

	@Override
	protected void writeRSyntax(RSyntaxWriter writer) {
		String name = getVariableName();
		QuestionItem2 row = getSourceItem();

		if (hasOther)
		{
			writer.writeNoAnswer(name);
		}

		if (row.needsScaleLabel()) {
			writer.writeMissingValue(name, row.getTitle());
		}

		writer.writeLabel(name, appendSuffix(question.getLabel(LANGUAGE), label));

		writer.newLine();
	}

	@Override
	public String getVariableName() {
		return buildVarName(true);
	}

	protected String buildVarName(boolean addIndex) {
		// Compact names join the item text and this answer label, optionally add the group and
		// prefix, and pass through translateOrEmpty. Otherwise the question text gets "_" plus the
		// one-based position, e.g. "_3" for a column constructed with index 2.
		if (compact) {
			String name = item.getText() + "; " + label;
			if (addIndex)
				name += describeGroup(item);
			if (withPrefix)
				name = prefix + name;
			return translateOrEmpty(name, true);
		} else {
			return buildQuestionText(item, withPrefix, addIndex) + "_" + index;
		}
	}

	@Override
	public String getDisplayText() {
		return buildQuestionText(item, true, true) + "_" + index;
	}

	@Override
	protected String getNote() {
		// replaceFirst treats prefix as a regular expression, and only its first match is removed.
		return getVariableName().replaceFirst(prefix, "");
	}

	@Override
	public String resolveValue(BaseEvalData voteCounts, Course course, ModelHolder model) {
		final Person person = model.getModel();
		final List<String> votes = new ArrayList<>();
		final String result;
		// Builds one key per possible rank for this position. For example, the column constructed
		// with index 2 and a question with 4 answers asks for "2:1", "2:2", "2:3" and "2:4".
		for (int i = 1; i <= question.getAnswerCount(); i++)
			votes.add((index - 1) + ":" + String.valueOf(i));
		final double avg = StatisticsKt.meanRank(voteCounts.votesFor(course, person, votes, question));
		// A mean of 0 or NaN gives an empty cell instead of a formatted number.
		if (avg != 0 && !Double.isNaN(avg)) {
			result = formatter.format(avg);
		} else {
			result = "";
		}
		return result;
	}

	@Override
	public String valueFor(SurveyParticipation surveyParticipation, DataSourceType dataType, ModelHolder context) {
		String result;
		final List<String> answerStrings = findAnswerList(surveyParticipation, context, item, dataType);
		if (answerStrings != null) {
			// A single stored value that is a missing or refused marker covers the whole question.
			// Compact output shows its translated text; otherwise the cell is -99.
			if (answerStrings.size() == 1) {
				String value = answerStrings.get(0);
				if (isMissingOrRefused(question, value)) {
					return (compact ? translateOrEmpty(question.fromStoredCanonical(value), true)
							: "-99");
				}
			}
			for (Object o : answerStrings) {
				String answers = (String) o;
				// Only entries prefixed with this column's zero-based position count, e.g. "2:1"
				// yields "1" for the column constructed with index 2. Ranks that are not numbers
				// or are not positive are skipped, so a later entry can still match.
				if (answers.startsWith(Integer.toString(index - 1) + ":"))
				{
					answers = answers.replaceFirst("^\\d+:", "");
					try {
						int value = Integer.parseInt(answers);
						if (value <= 0)
							continue;
						result = answers;
					} catch (NumberFormatException ignored) {
						continue;
					}
					return result;
				}
			}
		}
		// When no usable entry matches, the cell is -42 if hasOther is set and empty otherwise.
		if (hasOther) {
			return "-42";
		} else {
			return "";
		}
	}

	@Override
	protected QuestionItem2 getSourceItem() {
		return item;
	}

	@Override
	public void prepareExport(ImportRecord importRecord, String factor, Course course, Person person) {
		// Values isValidAnswer accepts add nothing. A missing or refused value adds -99 only when
		// importRecord reports no answer yet for the question. Any other value is stored as
		// "zero-based position:value".
		if (isValidAnswer(factor))
			// nothing
		{
			;
		} else if (isMissingOrRefused(question, factor)) {
			if (!importRecord.hasAnswer(question, person))
				importRecord.addRating(getDisplayText(), new VoteRepository("-99", course, person, question));
		} else {
			importRecord.addRating(getDisplayText(), new VoteRepository(index - 1 + ":" + factor, course, person, question));
		}
	}

	@Override
	public boolean isSkipped(ImportRecord importRecord, String factor, Person person) {
		// Accepts isValidAnswer values, missing or refused markers, and integers from 1 to the
		// answer count. With 5 answers, "3" is accepted and "0" or "6" is not.
		if (isValidAnswer(factor)) {
			return true;
		}
		if (isMissingOrRefused(question, factor)) {
			return true;
		}
		final Integer i = Stuff.parseInteger(factor);
		if (i != null && i >= 1 && i <= question.getAnswerCount()) {
			return true;
		}
		return false;
	}
}
