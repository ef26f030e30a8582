/*
 * File chooser for the backup zip. After the base handling, it stores the picked file in the
 * owning dialog, enables the save button only when the file is non-null, and clears the tooltip.
 */
package SourceFile;

import java.io.File;
import java.util.Objects;

class LayoutSaveFileAction extends FileChooserField {
    final LayoutBackupAction owner;

    LayoutSaveFileAction(LayoutBackupAction owner, FileMode usage, String extension, String configKey, String extensionFunctionalTitle) {
        super(usage, extension, configKey, extensionFunctionalTitle);
        this.owner = owner;
    }

    @Override
    protected void handleSelectedFile(File file) {
        super.handleSelectedFile(file);
        owner.saveFile = file;
        owner.saveButton.setEnabled(Objects.nonNull(owner.saveFile));
        owner.saveButton.setToolTipText(null);
    }
}
