package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Export item for a free course attribute, built for every attribute index. In code-book style it is a
 * single-choice question over the distinct values of the courses with responses; in column style the raw value is written.
 */
public class ColumnChoiceItem extends ExportColumn {

    private final int m;
    private final String question;
    private final boolean columnStyle, labelOnly;
    private final List<String> answers;

    /**
     * create class
     *
     * @param formatter        the writer
     * @param courses     the courses
     * @param m           index of the free attribute
     * @param columnStyle true for column-header style, else code-book
     * @param labelOnly   translated label instead of generated name in the note when columnStyle
     */
    public ColumnChoiceItem(TextFormatter formatter, List<Course> courses, int m, boolean columnStyle, boolean labelOnly) {
        super(formatter, "", "");
        this.m = m;
        this.columnStyle = columnStyle;
        this.labelOnly = labelOnly;
        // The question text comes from the attribute index, not from a course, so an empty course
        // list is allowed here.
        question = Initializer.getFormatPattern(m);
        answers = new ArrayList<>();
        if (!courses.isEmpty()) {
            for (Course c : courses) {
                // Only courses with responses contribute answers (as in SingleChoiceColumn), unlike the
                // evaluation-based variant.
                if (!c.hasAnyResponses()) {
                    continue;
                }
                String a = Stuff.orDefault(c.getFreeAttribute(m), "<leer>");
                if (!answers.contains(a)) {
                    answers.add(a);
                }
            }
            // The sorted order defines the codes in describeQuestion and valueFor.
            answers.sort(Messages.getCollator());
        }
    }

    /**
     * Generate one ColumnChoiceItem per free attribute index.
     *
     * @param formatter        the writer
     * @param courses     the courses
     * @param columnStyle true for column-header style, else code-book
     * @param labelOnly   translated label instead of generated name in the note when columnStyle
     * @return list of ColumnChoiceItem
     */
    public static List<ColumnChoiceItem> create(TextFormatter formatter, List<Course> courses, boolean columnStyle,
                                                boolean labelOnly) {
        List<ColumnChoiceItem> items = new ArrayList<>();
        int rowsD = Initializer.countRowsD();
        for (int m = 1; m <= rowsD; m++) {
            // Every index gets an item, even when no course has a value for it.
            items.add(new ColumnChoiceItem(formatter, courses, m, columnStyle, labelOnly));
        }
        return items;
    }

    @Override
    protected void writeSyntaxLine(LineBuffer buffer) {
    }

    @Override
    protected void writeSyntaxWithLabels(LineBuffer buffer, List<String> fields) {
    }

    @Override
    protected String describeQuestion() {
        if (columnStyle) {
            return null; // in column style the values are written as they are
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("\n");
            builder.append(getVariableName());
            builder.append(" -- ");
            builder.append(translateOrEmpty(Initializer.getFormatPattern(m), true));
            builder.append(": \n");
            builder.append("Typ").append(": ");
            builder.append("Multiple-Choice Frage").append(", ");
            builder.append("Einfachauswahl").append(".");
            int zaehler = 1;
            for (String string : answers) {
                builder.append("\n");
                builder.append(zaehler);
                builder.append(" -- ");
                builder.append(translateOrEmpty(string, true));
                builder.append(" -- ");
                builder.append("0");
                zaehler++;
            }
            return builder.toString();
        }
    }

    @Override
    public String getVariableName() {
        if (columnStyle) {
            // Column style uses the translated text as the variable name, unchanged.
            return translateOrEmpty(question, true);
        }
        return getDisplayText();
    }

    @Override
    public String getDisplayText() {
        return "fr_0000" + m;
    }

    @Override
    protected String getNote() {
        if (!columnStyle) {
            return "fr_0000" + m;
        } else if (labelOnly) {
            return translateOrEmpty(question, false);
        } else {
            // Falls back to "free" plus the index, e.g. "free2".
            return NameNormalizer.toSafeName(question, "free" + m);
        }
    }

    @Override
    public String resolveValue(BaseEvalData va, Course c, ModelHolder context) {
        String attributeValue = Stuff.orDefault(c.getFreeAttribute(m), "<leer>");
        return translateOrEmpty(attributeValue, true);
    }

    @Override
    public String valueFor(SurveyParticipation up, DataSourceType source, ModelHolder context) {
        String attributeValue = Stuff.orDefault(up.getSurvey()
                                          .getFreeAttribute(m), columnStyle ? "" : "<leer>");
        if (columnStyle) {
            return attributeValue;
        } else {
            // Values not among the included courses give code 0.
            return String.valueOf(answers.indexOf(attributeValue) + 1);
        }
    }

    @Override
    protected boolean producesColumn() {
        return false;
    }

}
