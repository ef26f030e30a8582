package SourceFile;

import de.talvano.common.Language;

// settingsPanel wird erst in createAdvancedTab gesetzt; bis dahin liefert getLanguage null.
class DetailSettingsContext implements ProjectContext {
    final DetailSettingsPanel owner;

    DetailSettingsContext(DetailSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public Evaluation getProject() {
        return Application.getDatabase();
    }

    @Override
    public Language getLanguage() {
        return owner.settingsPanel == null ? null : owner.settingsPanel.getLanguage();
    }
}
