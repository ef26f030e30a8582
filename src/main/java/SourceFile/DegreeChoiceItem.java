/*
 * Codes one degree of a multiple-choice degree question as its own 0/1 variable fr_000000_<index>,
 * set to 1 when the survey's study programs contain that degree. Each item adds one answer line to
 * the code book. The item with index 1 also writes the question header, so the header comes before
 * the answers only if that item is described first.
 */
package SourceFile;

import java.util.List;

/**
 * One variable per degree as column <code>fr_000000_&lt;index&gt;</code>, value 1 if the survey lists the degree,
 * else 0. The first item also writes the code-book header of the question.
 */
public class DegreeChoiceItem extends ExportColumn {

    Degree degree;
    /**
     * Used both as the answer number in the code book and as the variable suffix. The value 1
     * marks the item that writes the header.
     */
    int index;

    protected DegreeChoiceItem(TextFormatter formatter, Degree degree, int index) {
        super(formatter, "", "");
        this.degree = degree;
        this.index = index;
    }

    @Override
    protected String describeQuestion() {
        StringBuilder builder = new StringBuilder();
        if (index == 1) {
            builder.append("\n");
            builder.append("fr_");
            builder.append("000000");
            builder.append(" -- ");
            builder.append(translateOrEmpty("Studiengang", true));
            builder.append(": \n");
            builder.append("Typ").append(": ");
            builder.append("Multiple-Choice Frage").append(", ");
            builder.append("Mehrfachauswahl").append(".");
            builder.append("\n");
        }
        // For other indexes the text is only the answer line, for example "2 -- <translated name>
        // -- 0".
        builder.append(index);
        builder.append(" -- ");
        builder.append(translateOrEmpty(degree.getName(), true));
        builder.append(" -- ");
        builder.append("0");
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
        return "fr_" + "000000" + "_" + index;
    }

    @Override
    public String valueFor(SurveyParticipation up, DataSourceType source, ModelHolder context) {
        // List.contains compares with equals, so several degrees of one survey can each yield 1 in
        // their own variables.
        if (up.getSurvey()
              .getStudyPrograms()
              .contains(degree)) {
            return "1";
        } else {
            return "0";
        }
    }
}
