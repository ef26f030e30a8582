/*
 * Lists the free-field values stored under labelKey for the additional lecturers of a course row.
 * The values are sorted with the message collator, blanks are skipped, and the result is joined
 * with commas. The column name and label both include the template name for that key.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Spalte fuer Uebungsgruppenleitende
 */
public class TutorsColumn extends TableColumn2{

    /**
     * Tabelle enthaelt Spalte
     */
    final CoursesTable source;

    /**
     * Integer-Wert fuer Zusatzdozenten
     */
    protected int labelKey;

    /**
     * Klassenkonstruktor
     *
     * @param coursesTable Tabelle
     * @param labelKey Integerschluessel
     */
    protected TutorsColumn(CoursesTable coursesTable, int labelKey) {
        super();
        source = coursesTable;
        this.labelKey = labelKey;
    }

    /**
     * Bestimme Inhalt der Spalte
     */
    @Override
    public String getValue(int row) {
        // The collator-ordered TreeSet gives a locale-aware order and keeps only one of any names
        // it compares as equal.
        SortedSet<String> result = new TreeSet<String>(Messages.getCollator());

        Course course = source.getCourse(row);
        for(Person tutor : course.getAdditionalLecturers()) {
             String name = tutor.getFreeValue(labelKey);
             // Empty values are left out, so lecturers without this field add nothing.
             if(!Stuff.isEmpty(name, true)) {
                 result.add(name);
             }
        }

        // With no names left the cell is an empty string.
        return StringUtils.join(result, ", ");
    }

    /**
     * Bestimme Name der Spalte
     */
    @Override
    public String getName3() {
        return "\u00dC-L.: " + Initializer.getTemplateName(labelKey);
    }

    /**
     * Keyname
     */
    @Override
    public String getLabel() {
        return "Übungsgruppenleitende: " + Initializer.getTemplateName(labelKey);
    }

    /**
     * Frage Konverter ab
     */
    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

}
