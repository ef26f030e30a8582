/*
 * Editable string column showing each course's code plan prefix, or its default, for a row of a
 * SurveyTableModel. An edited value goes through getTooltip, which returns the message from
 * validatePrefix, and setRowValue, which stores the string on that row's course. The renderer is
 * built per row with a delegate switch that consults usesTextEditor for the same row.
 */
package SourceFile;

import javax.swing.table.TableCellRenderer;

/**
 * Represents the course-specific prefix of the question codes for this questionnaire.
 */
public class CodePlanPrefixColumn extends TextColumn2 {

    final SurveyTableModel model;

    protected CodePlanPrefixColumn(SurveyTableModel model) {
        this.model = model;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public String getName3() {
        return Messages.getString("tablemodelsurvey.colname.codeplanprefix");
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getValue(int row) {
        return model.getCourseAt(row).getCodeplanPrefixOrDefault();
    }

    @Override
    public TableCellRenderer getRenderer(int row) {
        return new FormattingCellRenderer(new CellEditDelegateImpl(this, row), AbstractDataTableModel.DEFAULT_HIGHLIGHT);
    }

    protected void applyPrefix(String s, int row) {
        model.getCourseAt(row).setCodeplanPrefix(s);
    }

    @Override
    protected boolean usesTextEditor(int row) {
        // True only when the row's course reports having no prefix of its own; the renderer's
        // delegate switch relies on this.
        return model.getCourseAt(row).hasNoCodeplanPrefix();
    }

    protected String validatePrefix(int rowIndex, String prefix) {
        // The length check runs first, so a 33-character prefix gets this message without the SPSS
        // name check; otherwise the name validator's result is returned.
        if (prefix.length() > 32) {
            return "Das Präfix darf maximal 32 Zeichen haben.";
        }
        return NameNormalizer.validateSpssName(prefix, true);
    }

    @Override
    protected String getTooltip(int row, Object newValue) {
        return validatePrefix(row, (String) newValue);
    }

    @Override
    protected void setRowValue(Object value, int row) {
        applyPrefix((String) value, row);
    }
}
