/*
 * Project context for a settings page: the project is always the current database, and the
 * language is whatever the page's table reports.
 */
package SourceFile;

import de.talvano.common.Language;

class SettingsPageContext implements ProjectContext {

    final AbstractSettingsPage owner;

    SettingsPageContext(AbstractSettingsPage owner) {

        this.owner = owner;
    }

    @Override
    public Evaluation getProject() {
        return Application.getDatabase();
    }

    @Override
    public Language getLanguage() {
        return owner.table.getLanguage();
    }
}
