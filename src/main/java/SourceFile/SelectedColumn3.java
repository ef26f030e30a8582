/*
 * Boolean table column whose cells are the model's selections map entries, one per row's language.
 * getValue reads the entry and setValueAt writes it through setSelected. Every cell is editable
 * except one whose language is selected and already has results.
 */
package SourceFile;

import de.talvano.common.Language;

/**
 * Checkbox column that reads and writes the language selection straight in the model's selections
 * map.
 */
public class SelectedColumn3 extends TableColumn2<Boolean> {
    private final LanguageTableModel source;

    public SelectedColumn3(LanguageTableModel model) {
        this.source = model;
    }

    @Override
    public String getName3() {
        return "Gewählt";
    }

    @Override
    protected Class<Boolean> getType() {
        return Boolean.class;
    }

    @Override
    protected int getWidth() {
        return 60;
    }

    @Override
    public Boolean getValue(int rowIndex) {
        // Returns null for a language that has no entry in the map.
        return source.selections.get(source.languageAt(rowIndex));
    }

    protected void setSelected(Boolean selected, int rowIndex) {
        // The map is written without the model's list lock.
        source.selections.put(source.languageAt(rowIndex), selected);
    }

    @Override
    public boolean isCellEditable(int rowIndex) {
        // Gewählte Sprachen, für die schon Daten vorhanden sind, können nicht mehr abgewählt werden.
        Language lang = source.languageAt(rowIndex);
        // Selected languages that already have results cannot be unselected; unselected ones can
        // always be checked. Throws when the row's language has no selections entry.
        return !(source.selections.get(lang) && source.course.hasResultsFor(lang));
    }

    @Override
    protected void setValueAt(Object value, int rowIndex) {
        // The cast relies on the table passing a Boolean, as getType declares.
        setSelected((Boolean) value, rowIndex);
    }
}
