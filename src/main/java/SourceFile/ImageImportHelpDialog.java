/*
 * Document edit panel for the image import whose help label is fixed German text and whose help is
 * ImageImportDialog.helpText.
 */
package SourceFile;

class ImageImportHelpDialog extends DocumentEditPanel {
    ImageImportHelpDialog(boolean showDate, boolean initialized) {
        super(showDate, initialized);
    }

    @Override
    public String getLabelText() {
        return "Hilfe zum Bilder importieren";
    }

    @Override
    public String getHelpText() {
        return ImageImportDialog.helpText;
    }

}
