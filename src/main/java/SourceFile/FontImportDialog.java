/*
 * Document import limited to font extensions and font MIME types, which rebuilds the font CSS once
 * super.create has returned.
 */
package SourceFile;

public class FontImportDialog extends DocumentImportDialog {
    public FontImportDialog() {
        super("Schrift in Datenbank importieren", new FontImportSettings(true));
    }

    @Override
    protected String getSupportedTypes() {
        return MimeTypes.getFontExtensions();
    }

    @Override
    protected String getDocumentType(String mimeType) {
        return MimeTypes.isFontMimeType(mimeType) ? mimeType : null;
    }

    @Override
    protected String create(ProgressReporter2 pl) {
        // Only in the default project, a name equal to the base path of any finished document
        // under the root area aborts before anything is imported.
        if (Application.isDefaultProject())
            for (DocumentEntry pdfDataSource : DocumentEntry.findDone(Area2.getRoot())) {
                if (pdfDataSource.getBasePath().equals(model.getNameText()))
                    throw new ImportException("Unter genau diesem Namen existiert bereits eine PDF-Schrift.\nBitte verwenden Sie einen anderen Namen.");
            }

        String result = super.create(pl);

        FontFaceBuilder.rebuildFontCss();

        return result;
    }
}
