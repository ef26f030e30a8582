package SourceFile;

/**
 * Table of answer ranges for one survey question.
 */
class AnswerRangeTable extends AbstractAnswerRangeTable<DAnswerRange>
{
    private AnswerRangeTableModel tableModel;

    final AnswerRangeView view;

    public AnswerRangeTable(AnswerRangeView view,
                            Survey question)
    {
       super(question);

       this.view = view;

       initTable();
    }

    @Override
    public void refreshModel()
    {
       tableModel.setQuestion(survey,
                              survey.isMultipleChoice());
    }

    @Override
    public AbstractDataTableModel<DAnswerRange> getTableModel()
    {
       if (tableModel == null)
       {
          // Created lazily because the super constructor may ask for the model before tableModel
          // is set; a null survey gives an empty model.
          tableModel = new AnswerRangeTableModel(survey,
                                                 survey != null && survey.isMultipleChoice());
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
    public String getTooltip()
    {
       return "Antwortbereiche ändern";
    }
}
