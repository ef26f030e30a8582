package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table Model für Sprachen eines Kurses zur Auswahl.
 */
public class LanguageTableModel extends AbstractDataTableModel {
    Course course;

    /** Alle zur Zeit vorhandenen Sprachen des Kurses. */
    private final List<Language> languages = Collections.synchronizedList(new ArrayList<Language>());

    /** true, falls die Sprache gewählt ist. */
    final Map<Language, Boolean> selections = new HashMap<>();

    /**
     * Setzt die Liste der Sprachen inklusive der Spracheinträge.
     * @param course Kurs in dem möglichweise bereits Sprachen gesetzt sind. Kann null sein.
     * @param languages Liste aller Sprachen.
     */
    public void setCourse(Course course, List<Language> languages) {
        // All changes and reads are guarded by the languages list lock, so that selections always
        // stays consistent with the list.
        synchronized (this.languages) {
            this.languages.clear();
            selections.clear();
            // With a null course the table is left empty and the earlier course field stays
            // unchanged.
            if (course == null) {
                return;
            }
            this.course = course;

            // zuerst Sprachen des Kurses setzen
            this.languages.addAll(course.getLanguages());
            // The course's own languages come first and are preselected.
            for (Language l : this.languages) {
                selections.put(l, true);
            }
            // Ergänze alle Sprachen, die nicht schon im Kurs enthalten sind.
            for (Language l : languages) {
                // The remaining languages follow, unselected; duplicates are skipped through
                // contains().
                if (!this.languages.contains(l)) {
                    this.languages.add(l);
                    selections.put(l, false);
                }
            }
        }
    }

    @Override
    public TableColumn2<?>[] getColumns() {
        return new TableColumn2<?>[] {new SelectedColumn3(this), new TranslationStatusColumn(this, null),
                                      new LanguageNameColumn(this), new ReceiptIdColumn(this), new LanguagePrintDateColumn(this),
                                      new LanguagePageCountColumn(this) };
    }

    @Override
    protected String getConfigName() {
        return "de.talvano.zensus.gui.views.TableModelVaLanguages";
    }

    /**
     * Throws IndexOutOfBoundsException when the row is outside 0 to getRowCount()-1.
     */
    public Language getLanguage(int row) {
        return languages.get(row);
    }

    @Override
    public int getRowCount() {
        return languages.size();
    }

    Language languageAt(int rowIndex) {
        return languages.get(rowIndex);
    }

    /**
     * Liefert alle gewählten Sprachen.
     * @return Liefert nicht null.
     */
    public List<Language> getSelectedLanguages() {
        // Kopie der gewählten Sprachen
        List<Language> selected = new ArrayList<>();
        synchronized (languages) {
            for (Language l : languages) {
                // Unboxing throws when a language has no entry in selections; setCourse fills in
                // an entry for every language it adds.
                if (selections.get(l)) {
                    selected.add(l);
                }
            }
        }
        return selected;
    }

    /**
     * Fügt dem Kurs die angegebenen Sprachen hinzu
     */
    public void addLanguages(List languages) {
        // Changes the list, writes it back to the course and refreshes the table in one step while
        // holding the lock.
        synchronized (this.languages) {
            // Only the elements returned by Stuff.filter are added; languages still without an
            // entry in selections get one here, unselected.
            Stuff.addAll(this.languages, Stuff.filter(this.languages, languages));
            for (Language l : this.languages) {
                selections.putIfAbsent(l, false);
            }
            course.setLanguages(this.languages);
            fireTableDataChanged();
        }
    }

    /**
     * Removes the filtered languages, then writes the list back to the course and refreshes the
     * table.
     */
    public void removeLanguages(List<Language> languages) {
        synchronized (this.languages) {
            Stuff.removeAll(this.languages, Stuff.filter(this.languages, languages));
            course.setLanguages(this.languages);
            fireTableDataChanged();
        }
    }

    /**
     * Moves each of the given languages one row up; a language at the top, or right below another
     * moved one, stays where it is.
     */
    public void moveUp(List<Language> moved) {
        synchronized (this.languages) {
            for (int i = 1; i < this.languages.size(); i++) {
                Language l = this.languages.get(i);
                if (moved.contains(l) && !moved.contains(this.languages.get(i - 1))) {
                    Collections.swap(this.languages, i, i - 1);
                }
            }
            fireTableDataChanged();
        }
    }

    /**
     * Moves each of the given languages one row down; a language at the bottom, or right above
     * another moved one, stays where it is.
     */
    public void moveDown(List<Language> moved) {
        synchronized (this.languages) {
            for (int i = this.languages.size() - 2; i >= 0; i--) {
                Language l = this.languages.get(i);
                if (moved.contains(l) && !moved.contains(this.languages.get(i + 1))) {
                    Collections.swap(this.languages, i, i + 1);
                }
            }
            fireTableDataChanged();
        }
    }

    @Override
    public Object getRowObject(int row) {
        return getLanguage(row);
    }
}
