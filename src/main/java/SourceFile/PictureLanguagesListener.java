package SourceFile;

/**
 * Listener for language selection changes.
 */
class PictureLanguagesListener implements LanguageSelectionListener {

    final PictureLanguagesSection section;

    /**
     * Creates a listener for the given section.
     *
     * @param section the picture languages section
     */
    PictureLanguagesListener(PictureLanguagesSection section) {
        this.section = section;
    }

    /**
     * Both callbacks store immediately and refresh the logo, so language edits take effect without
     * waiting for reload.
     */
    @Override
    public void selectionChanged() {
        section.storeLanguages();
        section.refreshLogo();
    }

    @Override
    public void checkBoxChanged(ListenedCheckBox checkBox) {
        section.storeLanguages();
        section.refreshLogo();
    }
}
