/*
 * Mode selector that repacks its owning NewProjectDialog whenever the key panel changes for a
 * survey type.
 */
package SourceFile;

class ModeSelectorAdapter extends CategorySelectionPanel {
    final NewProjectDialog dialog;

    ModeSelectorAdapter(NewProjectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void updateKeyPanel(SurveyType type) {
        super.updateKeyPanel(type);
        dialog.packDialog();
    }
}
