/*
 * Shows the answer ranges of one survey question as a catalog page. It is backed by an
 * AnswerRangeTableModel, which is filled from the page's catalog and reloaded with the catalog's
 * editable flag each time the selection changes. The enclosing AnswerRangeView is kept in the view
 * field.
 */
package SourceFile;

class AnswerRangeTable extends CatalogPage<DAnswerRange>
{
    private AnswerRangeTableModel tableModel;

    final AnswerRangeView view;

    public AnswerRangeTable(AnswerRangeView view,
                            Survey question)
    {
       super(question);

       this.view = view;

       initPage();
    }

    @Override
    public void onSelectionChanged()
    {
       // Refills the rows from catalog and resets editability; unlike getModel, this line needs a
       // non-null catalog.
       tableModel.setQuestion(catalog,
                              catalog.isEditableByUser());
    }

    @Override
    public AbstractDataTableModel<DAnswerRange> getModel()
    {
       if (tableModel == null)
       {
          // Created lazily because the super constructor may ask for the model before tableModel
          // is set; a null catalog gives an empty model.
          tableModel = new AnswerRangeTableModel(catalog,
                                                 catalog != null && catalog.isEditableByUser());
       }
       return tableModel;
    }

    @Override
    protected String getTitle()
    {
       return "Antwortbereiche";
    }

    @Override
    public String getTitleKey()
    {
       return "Festlegen";
    }

    @Override
    public String getDescription()
    {
       return "Antwortbereiche ändern";
    }
}
