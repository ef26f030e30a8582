/*
 * Table column for one survey question that shows and edits that question's answer in each record.
 * Values come from the view's task. plausibilityResults holds answers by data source, row and
 * question id, and changedValues holds the user's overrides by row and question id. Reading the
 * PLAUSI source prefers an override, setRowValue writes overrides, and the renderer highlights a
 * cell whose PLAUSI value differs from the NORMAL one.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.table.TableCellRenderer;

class QuestionColumn4 extends TableColumn2<String> {
    QuestionColumn4(RecordTableModel recordTableModel, Frage question) {
        this.table = recordTableModel;
        this.question = question;
        this.questionId = question.getId();
        // A question with a formula is never editable in this column.
        this.editable = !question.hasFormula();
    }


    public String getValue10(int rowIndex) {
        return valueFor(rowIndex, DataSourceType.PLAUSI);
    }

    @Override
    public TableCellRenderer getRenderer(int rowIndex) {
        String valueChanged = valueFor(rowIndex, DataSourceType.PLAUSI);

        String valueOriginal = valueFor(rowIndex, DataSourceType.NORMAL);
        // Objects.equals treats two nulls as equal, so only a real difference is highlighted. The
        // tooltip then shows the NORMAL value under its label.
        if (!Objects.equals(valueChanged, valueOriginal)) {
            FormattingCellRenderer FormattingCellRenderer = new FormattingCellRenderer(Color.BLACK, new Color(197, 110, 110), true);
            FormattingCellRenderer.setTooltip(DataSourceType.NORMAL.getLabel() + ": " + valueOriginal);
            return FormattingCellRenderer;
        }

        return super.getRenderer(rowIndex);
    }

    private String valueFor(int rowIndex, DataSourceType dataSourceType) {
        String valueNew;
        // Overrides apply only to PLAUSI. A NORMAL read, or a row or question without an override,
        // falls back to plausibilityResults for that source.
        if (dataSourceType == DataSourceType.PLAUSI
                && this.table.owner.context.changedValues.containsKey(rowIndex)
                && this.table.owner.context.changedValues.get(rowIndex).containsKey(questionId)) {
            valueNew = Stuff.asString(table.owner.context.changedValues.get(rowIndex).get(questionId));
        } else {
            valueNew = Stuff.asString(table.owner.context.plausibilityResults.get(dataSourceType).get(rowIndex).get(questionId));
        }
        return valueNew;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public String getName3() {
        return question.getCodeplanOrDefault();
    }
    @Override
    public String getLabel() {
        return question.getLabel(Language.CANONICAL_LANGUAGE);
    }
    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public String getValue(int rowIndex) {
        return getValue10(rowIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex) {
        if (!editable) {
            // Generell nicht editierbar.
            return false;
        }
        // A cell is locked when the list stored in groupedRows under this question's id contains
        // the row's record id. When there is no list for the id, every row is editable.
        List<Integer> sameRecords = table.groupedRows.get(questionId);

        // Alle die in einer Gruppe sind, duerfen nicht editiert werden
        return sameRecords == null
                || !sameRecords.contains(table.getRecord(rowIndex).getId());
    }

    @Override
    protected void setRowValue(String stringValue, int row) {
        if (!isEditable() || !isCellEditable(row)) {
            throw new UnsupportedOperationException("cell not editable!");
        }
        // The new text is compared with the stored PLAUSI result, not with an earlier override.
        // For example, with a result of "3", typing "3" removes the row's override for this
        // question, while typing "4" stores "4" as the override.
        String normalValue = Stuff.asString(this.table.owner.context.plausibilityResults.get(DataSourceType.PLAUSI).get(row).get(questionId));

        if (normalValue.equals(stringValue)) {
            if (table.owner.context.changedValues.get(row) != null) {
                table.owner.context.changedValues.get(row).remove(questionId);
            }
        } else {
            Map<Integer, String> fuerRow = this.table.owner.context.changedValues.computeIfAbsent(row, (Integer k) -> new HashMap<>());
            // Text that Stuff.isEmpty reports as empty is stored as "", so it remains an explicit
            // override.
            if (Stuff.isEmpty(stringValue, true)) {
                stringValue = "";
            }
            fuerRow.put(questionId, stringValue);
        }
    }

    @Override
    protected String getTooltip(int rowIndex, String value) {
        // A locked cell's tooltip says it cannot be edited. An editable cell shows the message
        // from PreparePlausibilityTask.validateValue for the current value.
        if (!isEditable() || !isCellEditable(rowIndex)) {

            // Reason formulieren, warum die Zelle nicht editiert werden kann.
            return "nicht editierbar!";
        } else {
            return PreparePlausibilityTask.validateValue(question, value);
        }
    }

    private final Frage question;
    final RecordTableModel table;
    private final boolean editable;
    private final int questionId;
}
