/*
 * Exports one date question as a data column and reads it back on import. describeQuestion writes
 * a German codebook entry, and writeSyntaxLine and writeSyntaxWithLabels emit SPSS-style
 * declarations whose format comes from formatCode. valueFor turns one participant's stored
 * internal date string into a cell. resolveValue averages every answered date of a course and
 * person around the question's reference date. The date format string read in the constructor is
 * shared by every output path: a format containing "TT" is handled as day-precise, and any other
 * format as month and year. The codes -99 (refusal) and -42 (not answered) appear both in the
 * description and in the values.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

/**
 * Export column for date questions.
 */
class DateQuestion extends ExportColumn {
    /**
     * Shared by every instance; used by valueFor to render month and year with US month names when
     * the question format has no "TT".
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM yyyy",Locale.US);

    private final QuestionItem2 item;
    private final Frage question;
    private final String format;
	private final boolean labelled;
	private final boolean textMode;
    private final boolean showNotAnswered;
	
    public DateQuestion(final TextFormatter textFormatter, final QuestionItem2 item, final String prefix, final String suffix,
                        final boolean labelWithCode, final boolean textLabel, final boolean prepareCountMode)
	{
		super(textFormatter, prefix, suffix);
		this.item = item;
		this.labelled = labelWithCode;
		this.textMode = textLabel;
        showNotAnswered = prepareCountMode;
        question = item.getQuestion();
		// Read once for LANGUAGE. formatCode, describeQuestion, resolveValue and valueFor all
		// depend on whether it contains "TT".
		format = question.getDateFormat(LANGUAGE);
	}

	@Override
	public String describeQuestion()
	{
		final StringBuilder result = new StringBuilder();
		result.append("\n");
		result.append(getVariableName());
		result.append(" -- ");
		result.append(translateOrEmpty(item.getText(), labelled));
		result.append(": \n");
		result.append("Typ: Datumsfrage.\n");
		result.append("Formatierung: ");
		result.append(format);
		if(question.getMinimumDate() != null)
		{
			result.append("\nMinimum: ");
			result.append(Stuff.formatDate(question.getMinimumDate()));
		}
		if(question.getMaximumDate() != null)
		{
			result.append("\nMaximum: ");
			result.append(Stuff.formatDate(question.getMaximumDate()));
		}
		if(question.hasRefusalOption())
		{
			result.append("\nVerweigerungsantwort: ");
			result.append(question.getRefusalText(LANGUAGE));
			result.append(" - ");
			// Same refusal code that valueFor checks for and that prepareExport stores for missing
			// or refused imports.
			result.append("-99");
		}
        if(showNotAnswered)
        {
            result.append("\nNicht beantwortet: ");
            // Listed only when showNotAnswered is set, which is the same flag that makes valueFor
            // emit -42 for an empty answer.
            result.append("-42");
        }

		return result.toString();
	}

	/**
	 * A format containing "TT" gets EDATE10, and any other format gets MOYR8. The syntax line and
	 * the format statement both use this choice.
	 */
	private String formatCode()
	{
		if(format.contains("TT"))
			return "EDATE10";
		else
			return "MOYR8";
	}

	@Override
	protected void writeSyntaxLine(@NonNls final LineBuffer buffer)
	{
		buffer.append(getVariableName() + " " + formatCode() + " ");
	}

	@Override
	protected void writeSyntaxWithLabels(@NonNls final LineBuffer buffer, final List<String> valueLabels)
	{
		buffer.newLine();
		final String name = getVariableName();
		// The label is the item text passed through lookupCode, so it is written in the form that
		// method produces.
		buffer.append("var lab " + name + "  " + lookupCode(item.getText()) + " .");
		buffer.newLine();
		buffer.append("format " + name + "(" + formatCode() + ") .");
		buffer.newLine();
	}

	@Override
	public String getVariableName()
	{
		return buildName(true);
	}

	@Override
	public String resolveValue(final BaseEvalData countProvider, Course course, final ModelHolder subject)
	{
        Person dozent = subject.getModel();

        // Returns early when there are no votes, so votesFor is never asked for an empty set.
        if (countProvider.countOf(course, dozent, question) == 0)
            return "";

        List<String> daten = new ArrayList<>();
        // votesFor fills daten with the answered date strings and returns counts in the same
        // order, so anzahl.get(i) is the number of votes for daten.get(i).
        Vector<Integer> anzahl = countProvider.votesFor(course, dozent,daten, question, false, BaseEvalData.NON_NUMERIC);

		int summe = 0;
		int n = 0;
		// Every answer is converted to a day offset from this reference date, and the average
		// offset is added back to it.
		final LocalDate basis = DateUtils2.toLocalDate(question.getReferenceDate());

		// weighted average of the day offsets relative to the reference date
		for (int i = 0; i < daten.size(); i++)
		{	
			String dat = daten.get(i);
			// Internal date strings shorter than eight characters are left-padded with '0' before
			// parsing; for example, a seven-character value gains one leading zero.
			if(dat.length() < 8)
				dat = StringUtils.leftPad(dat, 8, '0');
            // requireNonNull throws when a stored string cannot be parsed. Each offset is weighted
            // by its vote count, e.g. offsets 10 and 20 with counts 2 and 1 give summe 40 and n 3.
            summe += DateUtils2.daysBetween(basis, DateUtils2.toLocalDate(Objects.requireNonNull(Stuff.parseInternalDate(dat)))) * anzahl.get(i);
	    n += anzahl.get(i);
		}

		if(n > 0)
		{
            // Integer division truncates toward zero, so the example above gives 40/3 = 13 days
            // after the reference date.
            LocalDate avg = basis.plus(summe/n, ChronoUnit.DAYS);
			return DateUtils2.formatInternalDate(format, Stuff.toInternalDate(DateUtils2.toDate(avg)));
		}
		else {
			return "";
		}
	}

	/**
	 * In text mode the name is the translated raw text. Otherwise buildQuestionText builds it,
	 * with or without the group part.
	 */
	private String buildName(final boolean includeGroup)
	{
		if(textMode)
		{
			final String name = getVariableName0(includeGroup);
			return translateOrEmpty(name, true);
		}
		else
			return buildQuestionText(item, labelled, includeGroup);
	}

	private String getVariableName0(final boolean includeGroup)
	{
		// The group description is appended only when includeGroup is set, and the prefix is
		// prepended only when labelled.
		String result = item.getText();
		if (includeGroup)
			result += describeGroup(item);
		if (labelled)
			result = prefix + result;
		return result;
	}

	@Override
	protected String getNote()
	{
		// replaceFirst reads the prefix as a regular expression and removes only its first match
		// from the group-less name.
		return buildName(false).replaceFirst(prefix, "");
	}

	@Override
	public String valueFor(final SurveyParticipation sp, final DataSourceType type, final ModelHolder subject)
	{
		// Only the first stored answer is exported.
		List<String> answers = findAnswerList(sp, subject, item, type);
		if(answers != null && !answers.isEmpty())
		{
			String result = answers.get(0);
			// "-99" is treated as a refusal only when the question offers a refusal option.
			// Otherwise it falls through and is handled as a date.
			if(question.hasRefusalOption() && result.equals("-99"))
			{
				if(textMode)
					return translateOrEmpty(question.getRefusalText(LANGUAGE), true);
				else
					return "-99";
			}
				
			
			if(labelled)
			{
				String str;
				if(textMode)
					str = DateUtils2.formatInternalDate(format, result);
				else
				{
					final Date date = Stuff.parseInternalDate(result);
					if(format.contains("TT"))
						str = Stuff.formatDate(date);
					else
						str = dateFormat.format(date);
				}
				
				return translateOrEmpty(str, false);
			}
			else
				return result;
		}
		else 
		{
            // No answer yields -42 only when showNotAnswered is set, matching the codebook entry.
            // Otherwise the cell stays empty.
            if (showNotAnswered)
                return "-42";
            else
                return "";
		}
	}

	@Override
	protected QuestionItem2 getSourceItem()
	{
		return item;
	}

	@Override
	public void prepareExport(final ImportRecord record, final String value, final Course course, final Person subject)
	{
        // When isValidAnswer holds, nothing is recorded for this value.
        if (isValidAnswer(value)) return;

        if (isMissingOrRefused(question, value))
        {
            // Missing or refused values are stored as the refusal code -99.
            record.addRating(getDisplayText(), new VoteRepository("-99", course, subject, question));
        }
        else
        {
            // The value is parsed and converted to the internal form. A null result aborts the
            // import with the offending value in the message.
            final String internalDateString = Stuff.toInternalDate(Stuff.parseDate(value));
            if(internalDateString == null)
                throw new IllegalStateException("bad date in import data: \""+value+"\"");

            record.addRating(getDisplayText(), new VoteRepository(internalDateString, course, subject, question));
        }
	}

	@Override
	public boolean isSkipped(final ImportRecord record, final String value, final Person person)
	{
        // Values that pass isValidAnswer or are missing or refused report true without any date
        // check.
        if (isValidAnswer(value)) return true;
        if (isMissingOrRefused(question, value)) return true;

		// The date check uses the canonical-language format: it runs when that format has "TT" or
		// the value starts with "01", and any other value reports false.
		if(question.getDateFormat(Language.CANONICAL_LANGUAGE).contains("TT") || value.startsWith("01"))
			return question.isValidDate(value);
		else
			return false;
	}
}
