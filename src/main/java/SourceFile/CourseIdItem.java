/*
 * Writes the course id variable vlid. Each row's value is the numeric id of the survey's event,
 * and the syntax part declares vlid as an eight-digit numeric field. Its value labels pair each
 * given course id with the lookup code of that course's name.
 */
package SourceFile;

import java.util.List;

/**
 * Course id column, labelled with the courses' labels.
 */
class CourseIdItem extends ExportColumn {

    /**
     * Holds the reference to the given list, so later changes to that list show up in the value
     * labels, which are written in list order.
     */
    private final List<Course> records;

    CourseIdItem(TextFormatter formatter, List<Course> records) {
        super(formatter, "", "");
        this.records = records;
    }

    @Override
    protected void writeSyntaxLine(LineBuffer buffer) {
        buffer.append("vlid f8.0 ");
    }

    @Override
    protected String describeQuestion() {
        return null; // no code-book entry for this column
    }

    @Override
    protected void writeSyntaxWithLabels(LineBuffer buffer, List<String> fields) {
        buffer.newLine();
        buffer.append("var lab vlid 'Veranstaltung' .");
        buffer.newLine();
        buffer.append("format vlid(f8) .");
        buffer.newLine();
        // All id and label pairs go onto one val lab statement, closed by a single period after
        // the loop. An empty list yields just "val lab vlid .".
        buffer.append("val lab vlid ");
        for (Course c : records) {
            buffer.append(c.getId() + " " + lookupCode(c.getName()) + " ");
        }
        buffer.append(".");
        buffer.newLine();
    }

    @Override
    public String getVariableName() {
        return "vlid";
    }

    @Override
    protected String getNote() {
        return "vlid";
    }

    @Override
    protected boolean producesColumn() {
        return false;
    }

    @Override
    public String valueFor(SurveyParticipation up, DataSourceType source, ModelHolder context) {
        // Concatenating with an empty string turns the numeric event id into text. Rows use the
        // survey's event id, while resolveValue uses the course's own id.
        return "" + up.getEventId();
    }

    @Override
    public String resolveValue(BaseEvalData va, Course c, ModelHolder context) {
        return "" + c.getId();
    }

}
