/*
 * Read-only text column, 60 wide, that shows the optimum of each answer range row from the owning
 * model.
 */
package SourceFile;

public class OptimumColumn extends TableColumn2<String>
{
    final AnswerRangeTableModel owner;

    protected OptimumColumn(AnswerRangeTableModel answerRangeTableModel)
    {
       super();

       this.owner = answerRangeTableModel;
    }

    @Override
    protected Class<String> getType()
    {
       return String.class;
    }

    @Override
    public boolean isCellEditable(int row)
    {
       return false;
    }

    @Override
    public int getDefaultWidth()
    {
       return 60;
    }

    /**
     * The row index must be valid in the model. A range that is not rateable shows an empty
     * string. Otherwise the column shows the optimum's display name, followed by ' / ' and the
     * secondary range's optimum when there is one, e.g. 'A / B'.
     */
    public String formatRow(int rowIndex)
    {
       DAnswerRange result = owner.getAnswerAt(rowIndex);
       String s = "";

       if (!owner.getAnswerAt(rowIndex)
                   .getRangeType()
                   .isRateable())
       {
          return s;
       }

       s += owner.getAnswerAt(rowIndex)
                   .getOptimum()
                   .getDisplayName();

       if (result.hasSecondary())
       {
          s += " / " + result.getSecondary()
                             .getOptimum()
                             .getDisplayName();
       }

       return s;
    }

    @Override
    public String getName3()
    {
       return "Optimum";
    }

    @Override
    public String getValue(int rowIndex)
    {
       return formatRow(rowIndex);
    }
}
