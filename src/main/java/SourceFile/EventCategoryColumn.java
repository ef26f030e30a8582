/*
 * Asks the table for the row's course on every call and shows its category, typed as Category, at
 * a preferred width of 100.
 */
package SourceFile;

/**
 * Spalte fuer die Kategorie einer Veranstaltung
 */
public class EventCategoryColumn extends TableColumn2<Category> {

    /**
     * Tabelle, die Spalte enthaelt
     */
    final CoursesTable source;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     */
    public EventCategoryColumn(CoursesTable coursesTable) {
        super();
        source = coursesTable;
    }

    @Override
    public Category getValue(int row) {
        // The course is looked up afresh each time, so the cell follows whatever category the
        // course has when it is drawn.
        Course course = source.getCourse(row);
        return course.getCategory();
    }

    @Override
    public String getName3() {
        return "Kategorie";
    }

    @Override
    protected Class<Category> getType() {
        return Category.class;
    }

    @Override
    public int getDefaultWidth() {
        // Preferred width in pixels.
        return 100;
    }
}
