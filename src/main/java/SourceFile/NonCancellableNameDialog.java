/*
 * Name dialog variant used by the catalog import listener; isCancelable returns false, and the
 * listener that opened it is stored in a final field.
 */
package SourceFile;

/**
 * non-cancelable name dialog for use in QuestionCatalogImportDialog
 */
class NonCancellableNameDialog extends NameInputDialog {

    final CatalogImportFinishedListener listener;

    NonCancellableNameDialog(CatalogImportFinishedListener catalogImportFinishedListener, String title, String headline, String details, String footnote, int maxNameLength) {
        super(title, headline, details, footnote, maxNameLength);
        listener = catalogImportFinishedListener;
        
    }

    @Override
    public boolean isCancelable() {
        return false;
    }
    
}
