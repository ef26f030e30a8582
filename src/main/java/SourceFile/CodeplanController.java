/*
 * Catalog page that feeds the current catalog's questions into a CodeplanColumnModel. The model is
 * created lazily in getModel. Each selection change replaces the model's items and works out again
 * whether they may be edited: they can be edited when the catalog is unpublished or still allows
 * changes.
 */
package SourceFile;

/**
 * Catalog page for the codeplan view.
 */
class CodeplanController extends CatalogPage<AbstractQuestion<?>> {

    private CodeplanColumnModel columnModel;

    public CodeplanController(Survey host) {
        super(host);
        initPage();
    }

    @Override
    public void onSelectionChanged() {
        // Relies on getModel having run first, since columnModel is only created there.
        columnModel.setItems(catalog.getQuestions(false),
                !catalog.isPublished() || catalog.allowsChanges());
    }

    @Override
    public AbstractDataTableModel<AbstractQuestion<?>> getModel() {
        if (columnModel == null) {
            // A null catalog makes the model read-only when it is first created.
            columnModel = new CodeplanColumnModel(catalog != null &&
                    (!catalog.isPublished() || catalog.allowsChanges()));
        }
        return columnModel;
    }

    @Override
    protected String getTitle() {
        return "SPSS";
    }
    
    @Override
    public String getTitleKey() {
    	return "Festlegen";
    }

    @Override
    public String getDescription() {
        return "User-IDs festlegen";
    }

}
