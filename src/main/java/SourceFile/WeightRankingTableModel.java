/*
 * Question table model for the weight pages whose columns depend on the ranking feature: when it
 * is allowed, a question weight column sits between the type and answer count columns.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Collection;

public class WeightRankingTableModel extends QuestionTableModel2 {

    private TableColumn2<?>[] columns;

    public WeightRankingTableModel(Collection<AbstractQuestion<?>> list, boolean flag) {
        super(list, flag);
    }

    @Override
    public TableColumn2<?>[] getColumns() {
        // Columns are built once, so a later change of the feature setting does not alter them.
        if (columns == null) {
            if (Initializer.isFeatureAllowed(Feature.RANKING)) {
                columns = new TableColumn2<?>[]{
                        new QuestionColumn3(this),
                        new QuestionTypeColumn(this),
                        new QuestionWeightColumn(this),
                        new AnswerCountColumn(this),
                        new AnswerWeightColumn(this)
                };
            } else {
                columns = new TableColumn2<?>[]{
                        new QuestionColumn3(this),
                        new QuestionTypeColumn(this),
                        new AnswerCountColumn(this),
                        new AnswerWeightColumn(this)
                };
            }
        }
        return columns;
    }

    @Override
    protected String getConfigName() {
        // Fixed key for this table's configuration; changing it makes the table look up its
        // settings under a different name.
        return "de.talvano.zensus.gui.views.RankingQCQuestionTableModel";
    }
}
