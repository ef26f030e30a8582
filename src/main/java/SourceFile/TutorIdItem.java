/*
 * Writes the tutor id variable tutorid as an eight-digit numeric field, with no value labels and
 * no code-book entry. Each row's value is the id of the participation's second appointment, or
 * empty when there is none.
 */
package SourceFile;

import java.util.List;

/**
 * Tutor id column.
 */
class TutorIdItem extends ExportColumn {

    public TutorIdItem(TextFormatter formatter) {
        super(formatter, "", "");
    }

    @Override
    protected void writeSyntaxLine(LineBuffer buffer) {
        buffer.append("tutorid f8.0 ");
    }

    @Override
    protected String describeQuestion() {
        return null; // no code-book entry for this column
    }

    @Override
    protected void writeSyntaxWithLabels(LineBuffer buffer, List<String> fields) {
        // needs no label
    }

    @Override
    public String getVariableName() {
        return "tutorid";
    }

    @Override
    protected String getNote() {
        return null; // no code-book entry for this column
    }

    @Override
    protected boolean producesColumn() {
        return false;
    }

    @Override
    public String valueFor(SurveyParticipation up, DataSourceType source, ModelHolder context) {
        Person tutor = up.getSecondAppointment();
        String tutorId;
        // A missing second appointment gives an empty cell instead of failing on the null.
        if (tutor != null) {
            tutorId = String.valueOf(tutor.getId());
        } else {
            tutorId = "";
        }
        return tutorId;
    }
}
