/*
 * Language tab whose catalogue table reports each table event as a tab data change.
 */
package SourceFile;

class CatalogueTableHolder extends LanguageTab {

    CatalogueTableHolder(BasePanel<Course> source) {
        super(null, source);
        view = new CatalogueTableModel(event -> fireDataChanged());
    }

}
