/*
 * Common base for course tables. Rows are the Course objects in the inherited elements list,
 * preload bulk-loads courses from the application database, and filterElements drops every course
 * whose ID is null.
 */
package SourceFile;

import java.util.Collection;

/**
 * Basisklasse für Veranstaltungstabellen.
 */
public abstract class EventTableModelBase extends CoursesTable {

    /**
     * The no-argument constructor neither sets addPseudo nor calls initialize.
     */
    protected EventTableModelBase() {
    }

    /**
     * @param addPseudo ob ein Platzhalterelement eingefügt werden soll
     */
    protected EventTableModelBase(boolean addPseudo) {
        super(false);
        this.addPseudo = addPseudo;
        // initialize runs only after addPseudo has been assigned, so it can read the flag.
        initialize();
    }

    @Override
    public void preload() {
        Course.turboLoadNow(Application.getDatabase());
    }

    @Override
    protected Course elementAt(int rowIndex) {
        return elements.get(rowIndex);
    }

    /** {@inheritDoc}
     * Entfernt Veranstaltungen ohne ID. */
    @Override
    public void filterElements(Collection<Course> elements) {
        elements.removeIf(course -> course.getId() == null);
    }

    @Override
    protected Class<Course> getElementClass() {
        return Course.class;
    }
}
