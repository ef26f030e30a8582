/*
 * Course combo box for DetailSettingsPanel. Its calculateWidth override returns every course of
 * the current database.
 */
package SourceFile;

import java.util.Collection;

class WaveSelector extends ValueComboBox<Course> {
    final DetailSettingsPanel owner;

    WaveSelector(DetailSettingsPanel owner) {
        super();

        this.owner = owner;
    }

    @Override
    protected Collection<Course> calculateWidth() {
        return Application.getDatabase().getCourses();
    }
}
