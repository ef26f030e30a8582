/*
 * Table model that lists the answer ranges of one Survey question. It holds its own list of them,
 * which setQuestion clears and refills, and builds its column set once, on first request.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

public class AnswerRangeTableModel extends AbstractDataTableModel
{
    private ArrayList<DAnswerRange> answers = new ArrayList<>(30);

    protected boolean editable3;
    Survey question;

    private TableColumn2<?>[] columns;

    protected AnswerRangeTableModel(Survey q,
                                    boolean editable)
    {
       super();
       setQuestion(q,
                   editable);
    }

    @Override
    protected String getConfigName()
    {
       return "de.talvano.zensus.gui.views.AnswerRangeQCTableModel";
    }

    /**
     * Replaces the question, the editable flag and the rows together; a null question leaves zero
     * rows rather than keeping the old ones.
     */
    public void setQuestion(Survey q,
                            boolean editable)
    {
       this.editable3 = editable;
       question = q;
       answers.clear();
       if (q == null)
       {
          return;
       }
       answers.addAll(q.getAnswerRanges());
    }

    @Override
    public TableColumn2<?>[] getColumns()
    {
       // Columns are built on the first call and cached, so the edition check and the dialog check
       // are read only once. Each optional column shifts the index of every later column:
       // ScaleColumn is index 2 without TextOverScaleColumn and index 3 with it.
       if (columns == null)
       {
          List<TableColumn2<?>> list = new ArrayList<>();
          list.add(new OptimumColumn(this));
          list.add(new StepsColumn(this));
          if (Initializer.isQuestorPro())
          {
             list.add(new TextOverScaleColumn(this));
          }
          list.add(new ScaleColumn(this));
          list.add(new RefusalColumn(this));
          list.add(new TypeColumn2(this));
          if (SwingHelpers.getSuppressDialogs())
          {
             list.add(new VtlColumn(this));
          }
          columns = list.toArray(new TableColumn2<?>[0]);
       }
       return columns;
    }

    public DAnswerRange getAnswer(int row)
    {
       return getAnswerAt(row);
    }

    protected DAnswerRange getAnswerAt(int row)
    {
       return answers.get(row);
    }

    @Override
    public int getRowCount()
    {
       return answers.size();
    }

    @Override
    public Object getRowObject(int row)
    {
       return getAnswer(row);
    }
}
