/*
 * Exports the free-text answer of an open question, which is stored under answer index 0. Variable
 * names come either from the item text and group or from buildQuestionText. The value is loaded
 * from the Comment store for the responding person, optionally replaced by the file name of an
 * exported image. It is then quoted, formatted, coded -42 or left empty. On import, barcode and
 * geolocation values are checked, and non-blank text is recorded as CommentData.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.util.List;

import ognl.OgnlException;

import org.jetbrains.annotations.Nullable;

/**
 * Export column for open text questions
 */
@SuppressWarnings({"SuspiciousMethodCalls", "SuspiciousMethodCalls"})
class OpenTextQuestion extends ExportColumn {
    private final QuestionItem2 item;
    private final Frage question;

    private final boolean labelled;
    private final boolean qualified;
    private final boolean required;

    private final boolean hasImage;
    private final File imageDir;
    private final String imagePrefix;
    private final TextFormatter context;


    /**
     * @param item          The question.
     * @param prefix        a prefix for the variable name.
     * @param suffix        a suffix for the variable name.
     */
    public OpenTextQuestion(final TextFormatter contentFormatter, final TextFormatter nameFormatter,
                            final QuestionItem2 item, final String prefix, final String suffix,
                            final boolean labelled, final boolean qualified, final boolean required,
                            final boolean withImage, final String imagePrefix, @Nullable final File imageDir)
    {
        super(contentFormatter, prefix, suffix);
        context = nameFormatter;
        this.item = item;
        this.labelled = labelled;
        this.qualified = qualified;
        this.required = required;
        question = item.getQuestion();
        this.imagePrefix = imagePrefix;
        this.imageDir = imageDir;
        // Images are exported only when requested and an image directory exists. valueFor checks
        // just this flag.
        this.hasImage = withImage && imageDir != null;
    }

    /**
     * creates the description for this question.
     */
    @Override
    public String describeQuestion()
    {
        final StringBuilder result = new StringBuilder();

        final String s = buildQuestionText(item, labelled, true) + " -- " + translateOrEmpty(item.getText(), labelled) + ": \nTyp: Offene Frage.";
        result.append("\n").append(s);
        return result.toString();
    }

    @Override
    protected void writeSyntaxLine(final LineBuffer buf)
    {
        buf.append(getVariableName() + " " + getColumnSpec() + " ");
    }

    @Override
    protected void writeSyntaxWithLabels(final LineBuffer buf, final List<String> valueLabels)
    {
        buf.newLine();
        final String name = getVariableName();
        buf.append("var lab " + name + "  " + lookupCode(item.getText()) + " .");
        buf.newLine();
        buf.append("format " + name + "(" + getColumnSpec() + ") .");
        buf.newLine();
    }

    @Override
    protected void writeRSyntax(final RSyntaxWriter writer)
    {
            // The R description is delegated to the writer, together with whether the question is
            // required.
            writer.writeVariable(this, required);
    }

    @Override
    public String getVariableName()
    {
        // In qualified mode the name is item text plus group, with the prefix only when labelled,
        // translated as a whole.
        if(qualified)
        {
            String result = item.getText() + describeGroup(item);
            if(labelled)
                result = prefix + result;

            return translateOrEmpty(result, true);
        }
        else
        {
            return buildQuestionText(item, labelled, true);
        }
    }

    @Override
    protected String getNote()
    {
        return null;
    }

    @Override
    public String valueFor(final SurveyParticipation sp, DataSourceType type, final ModelHolder subject)
    {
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
			// Open text lives under answer index 0, which prepareExport also uses.
			s = Comment.loadText(sp.getId(), question.getId().intValue(), 0, p.getId().intValue(), type);
            // Falls back to an exported image only when no text is stored. A failed export yields
            // a German error text.
            if(hasImage && s == null)
            {
                ImageComment i = ImageComment.findByKey(sp.getId(), question.getId(), 0, p.getId().intValue());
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
		
		// Text is quoted with inner double quotes doubled whenever Initializer.isKlops() holds or
		// the column is unlabelled.
		if((Initializer.isKlops() || !labelled) && !Stuff.isNullOrEmpty(s))
		{
			final String e = String.valueOf('"');
			return e + translateOrEmpty(s, true).replace(e, e+e) + e;
		}
        else if(!Stuff.isNullOrEmpty(s))
		{
			// Otherwise the name formatter formats the text, with a flag that depends on the
			// active Initializer mode.
			return context.format(s, Initializer.isQuestorPro() || Initializer.isUnizensusMode());
		}
        else if(required && question.isMandatory())
        	return "-42";
        else
            return "";
    }

    @Override
    protected QuestionItem2 getSourceItem()
    {
        return item;
    }

    @Override
    protected boolean producesColumn()
    {
        // Questions flagged as excluded from export produce no column.
        return !question.isExcludedFromExport();
    }

    @Override
    public boolean isSkipped(ImportRecord record, final String value, Person person)
    {
        // Barcode values must match the question's barcode pattern. An OgnlException while
        // evaluating it reports false.
        if(question.isBarcode())
        {
            try
            {
                return Frage.isValidBarcode(value, question.getBarcodePattern());
            }
            catch(OgnlException e)
            {
                return false;
            }
        }
        else if(question.isGeoLocation())
        {
            return CoordinateUtil.isCoordinate(value);
        }
        // Values of other open questions always report true.
        return true;
    }

    @Override
    public void prepareExport(final ImportRecord record, final String value, final Course course, final Person subject)
    {
        // Blank values add nothing to the record.
        if(!Stuff.isBlank(value,true))
            record.addOption(getDisplayText(), new CommentData(value, course, subject, question, 0));
    }
}
