/*
 * Table model for the plausibility view that takes its rows from the records of the view's task
 * and builds one column per question on the task's plausibility pages. The constructor groups the
 * record ids with ImageComment.groupByRawData into groupedRows, which QuestionColumn4 uses to lock
 * cells. It then applies the saved configuration and fires structure and data change events.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

class RecordTableModel extends AbstractDataTableModel {
    RecordTableModel(PlausibilityCheckView owner) {
        super(false);
        this.owner = owner;
        groupedRows = ImageComment.groupByRawData(StreamEx.of(owner.context.getRecords()).map(SurveyParticipation::getId).toList());
        applyConfiguration();
        fireTableStructureChanged();
        fireTableDataChanged();
    }

    @Override
    protected String getSavedConfig() {
        return null;
    }

    @Override
    public TableColumn2<?>[] getColumns() {
        List<TableColumn2<?>> columns = new ArrayList<>();

        // The anonymity mode comes from the first record's survey, so getColumns needs at least
        // one record; with an empty list, get(0) throws.
        Evaluation survey = owner.context.getRecords().get(0).getSurvey().getEvaluation();
        switch (survey.getAnonymityMode()) {
            // Only these three modes get a Pseudonym column, which is placed before the Id column.
            case KNOWN_W_MAPPING,
                    PSEUDONYMOUS,
                    ANONYMOUS_GROUPS -> columns.add(new PseudonymColumn2(this));
            default -> {
            }
        }

        columns.add(new IdColumn(this));

        for (AnswerGroup answerGroup : owner.context.plausibilityModel.getPages()) {
            for (QuestionItem2 shown : answerGroup.getAnswers()) {
                Frage question = shown.question();
                if (question != null) {
                    TableColumn2<?> columnN = new QuestionColumn4(this, question);
                    columns.add(columnN);
                    // Each column name is mapped to the question's record id, and when two
                    // questions share a name, only the later id is kept.
                    questionIdByColumnName.put(columnN.getName3(), question.getRecordId());
                }
            }
        }

        return columns.toArray(new TableColumn2[0]);
    }

    @Nullable
    public Integer questionIdAt(int columnIndex) {
        // Returns null for any column whose name getColumns did not map, such as the Pseudonym and
        // Id columns.
        return questionIdByColumnName.get(getColumnName(columnIndex));
    }

    /**
     * Same as {@link #questionIdAt(int)}: the id of the question shown in the column.
     */
    @Nullable
    public Integer getQuestionNumber(int columnIndex) {
        return questionIdAt(columnIndex);
    }

    private final Map<String, Integer> questionIdByColumnName = new HashMap<>();

    @Override
    protected String getConfigName() {
        return "Datensätze";
    }

    public SurveyParticipation getRecord(int selectedRow) {
        return owner.context.getRecords().get(selectedRow);
    }

    @Override
    public int getRowCount() {
        return owner.context.getRecords().size();
    }

    @Override
    public Object getRowObject(int rowIndex) {
        return getRecord(rowIndex);
    }

    final PlausibilityCheckView owner;
    final Map<Integer, List<Integer>> groupedRows;
}
