/*
 * Exports the free text entered for one numbered answer option (index) of a question. The variable
 * name is built from the question text and either the answer code or the index. The value is read
 * from the Comment store for the responding person, optionally falling back to the file name of an
 * exported image, and is then quoted or formatted. On import, isSkipped checks the value against
 * whether the option was chosen, and prepareExport records non-blank text as CommentData under the
 * display text.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Question type open answer
 */
class OpenAnswerQuestion extends ExportColumn
{
	private final QuestionItem2 item;
	private final Frage question;
    private final int index;
    private final String format;
	private final boolean labelled;
    private final boolean textLabel;
    private final boolean exportImages;
    private final File imageDir;
    private final String imagePrefix;
    private final TextFormatter secondaryFormatter;

    /**
     * @param formatter - encodes texts and quotes values for the export.
     * @param item       - the question
     * @param prefix     - a prefix for the variable name.
     * @param suffix     - a suffix for the variable name.
     * @param index      - the index of the open field answer to export.
     * @param labelled - if true, the variable value is coded with a value label.
     */
    public OpenAnswerQuestion(final TextFormatter formatter, final TextFormatter secondaryFormatter, final QuestionItem2 item,
                              final String prefix, final String suffix, final int index,
                              final boolean labelled, final boolean textLabel, final boolean exportImages,
                              final String imagePrefix, @Nullable final File imageDir)
    {
        super(formatter, prefix, suffix);
        this.secondaryFormatter = secondaryFormatter;
        this.item = item;
        this.index = index;
        this.labelled = labelled;
        this.textLabel = textLabel;
        question = item.getQuestion();
        // The answer name for index. It is appended to the labels and used to look up the answer
        // code for the display text.
        format = question.getAnswerName(index);
        this.exportImages = exportImages;
        this.imagePrefix = imagePrefix;
        this.imageDir = imageDir;
    }

    @Override
    public String describeQuestion()
    {
        return "\n" + getVariableName()
                + "\nTyp: Offene Antworten zu " + buildQuestionText(item,labelled, true) + " Antwort "
                + (question.isTextAnswer()?"_":"")
                + getAnswerText(question,format, labelled);
    }

    /**
     * writes the variable name and column-spec for the variable-description.
     */
    @Override
    protected void writeSyntaxLine(@NonNls final LineBuffer buf)
    {
        // The column spec comes from the base class and is also repeated in the format statement.
        buf.append(getVariableName() + " " + getColumnSpec() + " ");
    }

    /**
     * writes the variable label and the format.
     */
    @Override
    protected void writeSyntaxWithLabels(@NonNls final LineBuffer buf, final List<String> valueLabels)
    {
        buf.newLine();
		final String name = getVariableName();
		buf.append("var lab " + name + "  "+lookupCode(appendSuffix(question.getLabel(LANGUAGE), format))+" .");
		buf.newLine();
		buf.append("format " +name+ "(" + getColumnSpec() + ") .") ;
		buf.newLine();
    }

    @Override
    protected void writeRSyntax(final RSyntaxWriter writer)
    {
        writer.writeLabel(getVariableName(), appendSuffix(question.getLabel(LANGUAGE), format));
        writer.newLine();
    }

    @Override
    public String getVariableName()
    {
        if(textLabel)
        {
            // Text-label names read prefix, item text, group, "; ", answer name and "_text",
            // translated as a whole.
            final String result = prefix + item.getText() + describeGroup(item) + "; " + format + "_text";
            return translateOrEmpty(result, true);

        }
        else
        {
            return getDisplayText();
        }
    }

    @Override
    public String getDisplayText()
    {
        // Labelled columns end in "_" plus the answer code, and unlabelled ones in "_" plus the
        // index and "_text"; for example, index 3 gives a suffix of "_3_text".
        return buildQuestionText(item, labelled, true) + "_" + (labelled ? question.getAnswerCode(format) : index + "_text");
    }

    @Override
    protected String getNote()
    {
        return null;
    }

    @Override
    public String valueFor(final SurveyParticipation sp, final DataSourceType type, final ModelHolder subject)
    {
		List<String> answers = findAnswerList(sp, subject, item, type);
        // Text is exported only when the option was chosen, i.e. its index appears as a string in
        // the answer list. For index 2, "2" must be present.
        if(answers==null || answers.isEmpty() || !answers.contains(Integer.toString(index)))
            return "";

        String s = null;

        Person p;
        // Items using the second appointment read that person. Others resolve the person through
        // the answer group.
        if (item.usesSecondAppointment())
            p = sp.getSecondAppointment();
        else
            p = resolveAnswerGroup(sp, subject, item);

		if(p != null)
		{
			// The text is keyed by participation, question, answer index and person.
			s = Comment.loadText(sp.getId(), question.getId().intValue(), index, p.getId().intValue(), type);
            // The image lookup runs only when images are exported and no text exists. A failed
            // export yields a German error text in place of the file name.
            if(exportImages && s == null)
            {
                ImageComment i = ImageComment.findByKey(sp.getId(), question.getId(), index, p.getId().intValue());
                if(i != null)
                {
                    final File file = i.exportImage(imageDir, imagePrefix);
                    if(file == null)
                        s = "Fehler beim Bildexport";
                    else
                        s = file.getName();
                }
            }
		}
		
		// A missing or empty text always gives an empty cell.
		if (Stuff.isNullOrEmpty(s))
		    return "";
		else if(!labelled)
		{
			// Unlabelled text is wrapped in double quotes with inner quotes doubled, so a"b
			// becomes "a""b".
			final String e = String.valueOf('"');
			return e + translateOrEmpty(s, true).replace(e, e+e) + e;
		}
		else
            return secondaryFormatter.format(s, true);
    }

    @Override
    protected QuestionItem2 getSourceItem()
    {
        return item;
    }


    @Override
    public boolean isSkipped(final ImportRecord record, final String value, final Person person)
    {
        final String varName;
        // Finds the name of the choice variable. "_text" is removed, and for non-text answers a
        // trailing "_digits" is also removed, so Q1_3_text becomes Q1_3 and then Q1.
        if(question.isTextAnswer())
            varName = getDisplayText().replace("_text","");
        else
            varName = getDisplayText().replace("_text","").replaceFirst("_\\d+$", "");

        // skip is true when the record shows this person chose exactly this index.
        boolean skip = String.valueOf(index).equals(record.findAnswer(varName, String.valueOf(person.getId())));
		// Reports true when blankness and choice disagree: blank text with the option not chosen,
		// or non-blank text with the option chosen.
		return Stuff.isBlank(value,true) != skip;
    }

    @Override
    public void prepareExport(final ImportRecord record, final String value, final Course course, final Person subject)
    {
        // Blank values add nothing to the record.
        if(!Stuff.isBlank(value, true))
            record.addOption(getDisplayText(), new CommentData(value, course, subject, question, index));
    }
}
