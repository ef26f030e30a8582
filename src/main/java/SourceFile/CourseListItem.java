/*
 * Codes each survey's course type as the single-choice variable fr_000. The constructor gathers
 * the distinct type names of the courses that have responses and sorts them. Both the code-book
 * text and the row value use 1-based positions in that sorted list, so the two always agree. The
 * item writes no syntax line, no labels and no note.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice item over the type names of the courses with responses; the value is the position of the survey's
 * course type in that list.
 */
public class CourseListItem extends ExportColumn {

    /**
     * Filled only in the constructor. Its final order fixes which number stands for which type.
     */
    private final List<String> answers = new ArrayList<>();

    protected CourseListItem(TextFormatter formatter, List<Course> courses) {
        super(formatter, "", "");
        for (Course c : courses) {
            // Courses without responses contribute no answer type, as in SingleChoiceColumn.
            if (!c.hasAnyResponses()) {
                continue;
            }
            String course = c.getType().getName();
            if (!answers.contains(course)) {
                answers.add(course);
            }
        }
        // Sorting after collection makes the codes independent of the order in which the courses
        // arrive.
        answers.sort(ComparatorUtil.ALPHABETICAL);
    }

    @Override
    public String getVariableName() {
        return "fr_" + "000";
    }

    @Override
    protected String describeQuestion() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        builder.append("fr_");
        builder.append("000");
        builder.append(" -- ");
        builder.append(translateOrEmpty("Typ", true));
        builder.append(": \n");
        builder.append("Typ").append(": ");
        builder.append("Multiple-Choice Frage").append(", ");
        builder.append("Einfachauswahl").append(".");
        // The counter starts at 1 to match valueFor, which adds 1 to the zero-based index.
        int zaehler = 1;
        for (String s : answers) {
            builder.append("\n");
            builder.append(zaehler);
            builder.append(" -- ");
            builder.append(translateOrEmpty(s, true));
            builder.append(" -- ");
            builder.append("0");
            zaehler++;
        }
        return builder.toString();
    }

    @Override
    protected void writeSyntaxLine(LineBuffer buffer) {
    }

    @Override
    protected String getNote() {
        return null;
    }

    @Override
    protected boolean producesColumn() {
        return false;
    }

    @Override
    protected void writeSyntaxWithLabels(LineBuffer buffer, List<String> fields) {
    }

    @Override
    public String valueFor(SurveyParticipation up, DataSourceType source, ModelHolder context) {
        // indexOf gives -1 for a type not in the list, such as the type of a course without
        // responses, so the value becomes 0. A type at index 2 yields 3.
        String value = String.valueOf(answers.indexOf(up.getSurvey()
                                                      .getType()
                                                      .getName()) + 1);
        return value;
    }
}
