/*
 * Perspective for the internal error log, holding a single group with one ErrorLogView.
 */
package SourceFile;

public class ErrorLogPage
extends ViewPerspective {
    private AbstractView[][] pages;

    @Override
    protected AbstractView[][] getViewGroups() {
        // Built once and cached, so every call returns the same view instance.
        if (this.pages == null) {
            this.pages = new AbstractView[][]{{new ErrorLogView()}};
        }
        return this.pages;
    }

    @Override
    public String getTitle() {
        return "Fehlerprotokoll";
    }

    @Override
    public String getShortTitle() {
        return "Fehlerprotokoll";
    }

    @Override
    public String getKey() {
        return "np_fehlerlogbuch";
    }

    @Override
    public String getDescription() {
        return "Protokoll sämtlicher interner Fehlermeldungen";
    }
}
