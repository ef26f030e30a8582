package SourceFile;

import de.talvano.common.Language;

// settingsPanel wird erst in addAccessFields gesetzt; bis dahin liefert getLanguage null.
class DetailSendContext implements ProjectContext {
    /**
     * getLanguage returns null until settingsPanel is set in addAccessFields.
     */
    final DetailSendPanel owner;

    DetailSendContext(DetailSendPanel owner) {
        this.owner = owner;
    }

    @Override
    public Evaluation getProject() {
        return owner.getContext();
    }

    @Override
    public Language getLanguage() {
        return owner.settingsPanel == null ? null : owner.settingsPanel.getLanguage();
    }
}
