package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Export item for a free course attribute. In code-book style it is a single-choice question over the distinct
 * attribute values of the given courses; in column style the attribute text is written as it is.
 */
public class ChoiceQuestion extends ExportColumn {

    private final int m;
    private final String question;
    private final boolean columnStyle, labelOnly;
    private final List<String> answers;
    private final String spalteWord;

    /**
     * create class
     *
     * @param formatter        the writer
     * @param courses     the courses
     * @param m           index of the free attribute
     * @param columnStyle true for column-header style, else code-book
     * @param labelOnly   translated label instead of generated name when columnStyle
     */
    public ChoiceQuestion(TextFormatter formatter, List<Course> courses, int m, boolean columnStyle, boolean labelOnly) {
        super(formatter, "", "");
        this.m = m;
        this.columnStyle = columnStyle;
        this.labelOnly = labelOnly;
        // Only the first course's evaluation supplies the question text, so all given courses are
        // assumed to share it; an empty list throws here.
        Evaluation ev = courses.get(0)
                               .getEvaluation();
        question = ev.getFreeQuestion(m);
        this.spalteWord = Course.getTermNamePlural();
        answers = new ArrayList<>();
        for (Course c : courses) {
            // Missing attribute values become the "<leer>" answer, so they get a code like any
            // other value.
            String a = Stuff.orDefault(c.getFreeAttribute(m), "<leer>");
            // Linear duplicate check keeps each distinct value once; order is fixed by the sort
            // below.
            if (!answers.contains(a)) {
                answers.add(a);
            }
        }
        // Sorting makes the answer codes independent of course order; valueFor relies on this same
        // list for its 1-based codes.
        answers.sort(Messages.getCollator());
    }

    /**
     * Generate one ChoiceQuestion per free attribute that the first course's evaluation defines.
     *
     * @param formatter        the writer
     * @param courses     the courses
     * @param columnStyle true for column-header style, else code-book
     * @param labelOnly   translated label instead of generated name when columnStyle
     * @return list of ChoiceQuestion
     */
    public static List<ChoiceQuestion> create(TextFormatter formatter, List<Course> courses, boolean columnStyle,
                                              boolean labelOnly) {
        List<ChoiceQuestion> items = new ArrayList<>();
        // Indices run from 1 to rowsD inclusive; attributes without a question on the first
        // course's evaluation get no item.
        int rowsD = Initializer.countRowsD();
        Evaluation ev = courses.get(0)
                               .getEvaluation();
        for (int m = 1; m <= rowsD; m++) {
            if (ev.getFreeQuestion(m) != null) {
                items.add(new ChoiceQuestion(formatter, courses, m, columnStyle, labelOnly));
            }
        }
        return items;
    }

    @Override
    protected void writeSyntaxLine(LineBuffer buffer) {
        buffer.append(getVariableName() + " " + getColumnSpec() + " ");
    }

    @Override
    protected void writeSyntaxWithLabels(LineBuffer buffer, List<String> fields) {
        buffer.newLine();
        // The label line is only written when the looked-up label differs from the variable name,
        // avoiding a label equal to the name.
        String lookupCode = lookupCode(question);
        if (!getVariableName()
                .equals(lookupCode)) {
            buffer.append("var lab " + getVariableName() + " " + lookupCode + " .");
            buffer.newLine();
        }
        buffer.append("format " + getVariableName() + "(" + getColumnSpec() + ") .");
        buffer.newLine();
    }

    @Override
    protected String describeQuestion() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        builder.append(getVariableName());
        // Column style names the term's column type; code-book style lists the answers as a
        // single-choice question.
        if (columnStyle) {
            builder.append(" -- ")
                   .append(this.spalteWord)
                   .append("spalte: ");
        } else {
            builder.append(" -- ");
        }
        builder.append(translateOrEmpty(question, true));
        if (columnStyle) {
            builder.append(": \nTyp: ")
                   .append(spalteWord)
                   .append("spalte.");
        } else {
            builder.append(": \nTyp: Multiple-Choice Frage, Einfachauswahl.");
        }
        int zaehler = 1;
        for (String s : answers) {
            builder.append("\n");
            if (columnStyle) {
                builder.append(s);
            } else {
                // Code-book codes are 1-based positions in the sorted answers, matching valueFor.
                builder.append(zaehler++);
            }
            builder.append(" -- ");
            builder.append(translateOrEmpty(s, true));
            if (!columnStyle) {
                builder.append(" -- 0");
            }
        }
        return builder.toString();
    }

    @Override
    public String getVariableName() {
        if (!columnStyle) {
            return getDisplayText();
        }
        if (labelOnly) {
            return translateOrEmpty(this.question, true);
        }
        // Falls back to "free" plus the index, e.g. "free3", when no valid name can be built from
        // the question.
        return NameNormalizer.toSafeName(this.question, "free" + m);
    }

    @Override
    public String getDisplayText() {
        // Plain concatenation: m = 3 gives "fr_00003", m = 12 gives "fr_000012".
        return "fr_0000" + m;
    }

    @Override
    protected String getNote() {
        if (!columnStyle) {
            return "fr_0000" + m;
        }
        if (labelOnly) {
            return translateOrEmpty(this.question, false);
        }
        return NameNormalizer.toSafeName(this.question, "free" + m);
    }

    @Override
    public String resolveValue(BaseEvalData va, Course c, ModelHolder context) {
        return translateOrEmpty(Stuff.orDefault(c.getFreeAttribute(m), "<leer>"), true);
    }

    @Override
    public String valueFor(SurveyParticipation up, DataSourceType source, ModelHolder context) {
        String studentsFreeText = Stuff.orDefault(up.getSurvey()
                                                    .getFreeAttribute(m), columnStyle ? "" : "<leer>");
        if (!columnStyle) {
            // A value not seen among the courses gives indexOf -1, so the code is 0.
            return String.valueOf(answers.indexOf(studentsFreeText) + 1);
        }
        return translateOrEmpty(studentsFreeText, true);
    }

    @Override
    protected boolean producesColumn() {
        return false;
    }

}
