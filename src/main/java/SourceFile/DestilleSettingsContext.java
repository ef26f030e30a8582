package SourceFile;

import de.talvano.common.Language;

// settingsPanel wird erst in createAdvancedTab gesetzt; bis dahin liefert getLanguage null.
class DestilleSettingsContext implements ProjectContext {
    /**
     * getLanguage returns null until the panel's settingsPanel has been created in
     * createAdvancedTab.
     */
    final DestilleSendSettingsPanel panel;

    DestilleSettingsContext(DestilleSendSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public Evaluation getProject() {
        return Application.getDatabase();
    }

    @Override
    public Language getLanguage() {
        return panel.settingsPanel == null ? null : panel.settingsPanel.getLanguage();
    }
}
