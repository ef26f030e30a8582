/*
 * Codes the single degree of a survey as one variable whose value is the 1-based position of that
 * degree's name. The positions come from a name list built once from the given set. The code book
 * lists the same names with the same numbers. A survey with no degree gets an empty value, and a
 * survey with several degrees throws.
 */
package SourceFile;

import java.util.HashSet;
import java.util.List;

import one.util.streamex.StreamEx;

/**
 * Single-choice variable <code>fr_000000</code> over the given degrees. Only valid for surveys with at most one
 * degree; otherwise {@link DegreeChoiceItem} must be used.
 */
public class DegreeListItem extends ExportColumn {

    /**
     * Names follow the iteration order of the HashSet, which Java does not specify. Codes stay
     * consistent because this one list serves both the code book and the row values.
     */
    List<String> degreeNames;

    protected DegreeListItem(TextFormatter formatter, HashSet<Degree> degrees) {
        super(formatter, "", "");
        degreeNames = StreamEx.of(degrees).map(Degree::getName).toList();
    }

    @Override
    protected String describeQuestion() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        builder.append("fr_");
        builder.append("000000");
        builder.append(" -- ");
        builder.append(translateOrEmpty("Studiengang", true));
        builder.append(": \n");
        builder.append("Typ").append(": ");
        builder.append("Multiple-Choice Frage").append(", ");
        builder.append("Einfachauswahl").append(".");
        for (String s : degreeNames) {
            builder.append("\n");
            // The number is the name's first position plus 1, matching the code that valueFor
            // computes.
            builder.append(degreeNames.indexOf(s) + 1);
            builder.append(" -- ");
            builder.append(translateOrEmpty(s, true));
            builder.append(" -- ");
            builder.append("0");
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
    public String getVariableName() {
        return "fr_" + "000000";
    }

    @Override
    public String valueFor(SurveyParticipation up, DataSourceType source, ModelHolder context) {
        List<Degree> studyPrograms = up.getSurvey()
                                       .getStudyPrograms();
        // With exactly one degree its name is looked up. The third name in the list yields 3, and
        // a name missing from the list gives indexOf -1 and so the value 0.
        if (studyPrograms.size() == 1) {
            return String.valueOf(degreeNames.indexOf(studyPrograms.get(0)
                                                                   .getName()) + 1);
        } else if (studyPrograms.size() == 0) {
            // A survey without a degree leaves the cell empty rather than coding 0.
            return "";
        } else {
            // More than one degree stops the export with an exception instead of picking one of
            // them.
            throw new IllegalStateException(
                    "Programming Error: va had more than 1 degree, raw col should not be " + getClass().getName() +
                            " but " + DegreeChoiceItem.class.getName() + " instead!");
        }
    }
}
