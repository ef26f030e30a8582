package SourceFile;

/**
 * Catalog controller for codeplan view.
 */
class CodeplanController extends CatalogController<AbstractQuestion<?>> {

    private CodeplanColumnModel columnModel;

    public CodeplanController(Survey host) {
        super(host);
        initialize();
    }

    @Override
    public void applyValues() {
        columnModel.setItems(survey.getQuestions(false),
                !survey.isPublished() || survey.allowsChanges());
    }

    @Override
    public AbstractDataTableModel<AbstractQuestion<?>> createTableModel() {
        if (columnModel == null) {
            // A null survey makes the model read-only when it is first created.
            columnModel = new CodeplanColumnModel(survey != null &&
                    (!survey.isPublished() || survey.allowsChanges()));
        }
        return columnModel;
    }

    @Override
    protected String getSectionTitle() {
        return "SPSS";
    }
    
    @Override
    public String getButtonText() {
    	return "Festlegen";
    }

    @Override
    public String getTooltip() {
        return "User-IDs festlegen";
    }

}
