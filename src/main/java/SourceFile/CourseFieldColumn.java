/*
 * Column bound to one extra attribute of the course in each row of the owning CoursesTable.
 * getValue reads the attribute with getExtAtt, and setRowValue writes an edit back with setExtAtt.
 * The field, the heading and the editable flag are fixed in the constructor. The heading is the
 * given name, not the option's label.
 */
package SourceFile;

/**
 * Spalte fuer ein Zusatzfeld der Veranstaltung, etwa die Kennung in einem externen System.
 */
public class CourseFieldColumn extends TableColumn2<String> {

    /**
     * Tabelle, die Spalte enthaelt
     */
    final CoursesTable source;

    private final EvaluationOption field;
    private final String name;
    private final boolean editable;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     * @param field        Zusatzfeld der Veranstaltung, das die Spalte zeigt
     * @param name         Spaltenname
     * @param editable     ob das Feld in der Tabelle geaendert werden darf
     */
    public CourseFieldColumn(CoursesTable coursesTable, EvaluationOption field, String name, boolean editable) {
        super();
        source = coursesTable;
        this.field = field;
        this.name = name;
        this.editable = editable;
    }

    @Override
    public String getValue(int row) {
        return source.getCourse(row).getExtAtt(field);
    }

    /**
     * Writes straight into the course, like the other course columns.
     */
    @Override
    protected void setRowValue(String value, int row) {
        source.getCourse(row).setExtAtt(field, value);
    }

    /**
     * Edits are allowed only for an editable field while the table is not read-only.
     */
    @Override
    public boolean isEditable() {
        return editable && !source.readOnly;
    }

    @Override
    public String getName3() {
        return name;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }
}
