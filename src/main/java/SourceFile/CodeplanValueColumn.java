/*
 * Editable column that reads and writes each row's codeplan value on the dialog's question, or,
 * for rows listed in freeTextRows, the free-text column name of the answer one row above. Writes
 * go through the question's codeplan editor when it has one, otherwise straight to the question.
 * After a write the whole table is refreshed and the row reselected. Validation is shared by the
 * tooltip and by the model's setValueAt, and dialogs appear only while the table flags the dialog
 * as modified.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.table.TableCellRenderer;

@SuppressWarnings("unchecked")
class CodeplanValueColumn extends TextColumn2 {

    final CodeplanTableModel owner;

    
    CodeplanValueColumn(CodeplanTableModel owner) {
        this.owner = owner;
    }


    @Override
    public String getName3() {
        return "Codeplan-Wert";
    }


    @Override
    protected Class<String> getType() {
        return String.class;
    }


    @Override
    protected boolean usesTextEditor(int row) {
        // A free-text row belongs to the answer one row above, hence row-1; the result is true
        // when no custom value is set, and it is the condition handed to the renderer.
        if (owner.owner.hasFreeText && owner.owner.freeTextRows.contains(row)) {
            return owner.owner.question.getCustomFreeTextColumnName(owner.owner.rows.get(row-1)) == null;
        }
        return owner.owner.question.getCustomCodeplanValue(owner.owner.rows.get(row)) == null;
    }


    public String getCodeplanValue(int row) {
        if (owner.owner.hasFreeText && owner.owner.freeTextRows.contains(row)) {
            return owner.owner.question.getFreeTextColumnName(owner.owner.rows.get(row-1));
        }
        return owner.owner.question.getCodeplanValue(owner.owner.rows.get(row));
    }


    protected void saveCodeplanValue(String value, int row) {
        String oldCodeplanValue = owner.owner.question.getCustomCodeplanValue(owner.owner.rows.get(row));
        // Trimmed input, with blank turned into null, is what gets stored.
        String normalized = Stuff.trimToNull(value, true);
        if (owner.owner.hasFreeText && owner.owner.freeTextRows.contains(row)) {
            if (owner.owner.question.hasCodeplanEditor()) {
                owner.owner.question.getCodeplanEditor().putFreeTextColumnName(owner.owner.rows.get(row-1), normalized);
            } else {
                owner.owner.question.setFreeTextColumnName(owner.owner.rows.get(row-1), normalized);
            }
        } else {
            if (owner.owner.question.hasCodeplanEditor()) {
                owner.owner.question.getCodeplanEditor().putCodeplanValue(owner.owner.rows.get(row), normalized);
            } else {
                owner.owner.question.setCodeplanValue(owner.owner.rows.get(row), normalized);
            }
        }
        // Applies only when the next row is this answer's free-text row.
        if (owner.owner.hasFreeText && owner.owner.freeTextRows.contains(row+1)) {
            // Wenn eine Freitext-Spalte folgt, dann soll sie automatisch entsprechend der Codeplan-Spalte umbenannt werden,
            // aber nur wenn vorher die Spaltennamen unter der Kontrolle dieser Methode waren.
            if (oldCodeplanValue == null) {
                // With no custom value, the value getCodeplanValue returns is taken as the old
                // one.
                oldCodeplanValue = owner.owner.question.getCodeplanValue(owner.owner.rows.get(row));
            }
            String freeTextColumnName = owner.owner.question.getCustomFreeTextColumnName(owner.owner.rows.get(row));
            if (freeTextColumnName == null) {
                freeTextColumnName = owner.owner.question.getFreeTextColumnName(owner.owner.rows.get(row));
            }
            // The free-text name follows only while it still equals the old value plus _text: with
            // old f_1 and name f_1_text, entering f_2 stores f_2_text, and clearing the value
            // stores null.
            if (Messages.equalsCollated(freeTextColumnName, oldCodeplanValue + "_text")) {
                if (normalized != null) {
                    normalized += "_text";
                }
                if (owner.owner.question.hasCodeplanEditor()) {
                    owner.owner.question.getCodeplanEditor().putFreeTextColumnName(owner.owner.rows.get(row), normalized);
                } else {
                    owner.owner.question.setFreeTextColumnName(owner.owner.rows.get(row), normalized);
                }
            }
        }
        // A full data-changed event clears the JTable selection, so the edited row is reselected
        // in the codeplan column afterwards.
        owner.owner.tableModel.fireTableDataChanged();
        owner.owner.table.changeSelection(row, 1, false, false);
        owner.owner.updateAutoButton();
    }


    @Override
    public TableCellRenderer getRenderer(int row) {
        return new FormattingCellRenderer(() -> usesTextEditor(row), AbstractDataTableModel.DEFAULT_HIGHLIGHT);
    }

    
    @Override
    public boolean isEditable() {
        return true;
    }


    protected String validateCodeplanValue(int row, String value) {
        /*
         * No error if the value is empty.
         * Otherwise check if it is not too long and does not contain any wrong characters.
         */
        if (Stuff.isBlank(value, true)) {
            return null;
        }
        // A 33-character value, for example, is rejected with this message whether or not a dialog
        // is shown.
        if (value.length() > 32) {
            String msg = "Codeplan-Werte dürfen maximal 32 Zeichen lang sein.";
            if (owner.owner.modified) {
                SwingHelpers.showErrorDialog("Codeplanwert zu lang", msg);
            }
            return msg;
        }
        /*
         *  'Andere' automatisch erzeugten Codeplanwert ignorieren
         */
        if (owner.owner.hasOther && Messages.equalsCollated(owner.owner.rows.get(row), owner.owner.question.getOtherAnswer())) {
            return null;
        }
        String msg = NameNormalizer.validateCodePlanValue(value);
        if (msg != null && owner.owner.modified) {
            // An dieser Stelle wird aus setValueAt() endgültig über das Editieren des Wertes informiert. Hier also nicht nur als
            // ToolTip, sondern auch als Fehlermeldung.
            SwingHelpers.showErrorDialog("Unerlaubte Zeichen in Codeplanwert", msg);
        }
        return msg;
    }


    @Override
    protected String getTooltip(int row, Object value) {
        // Uses the same validation as setValueAt, so an invalid cell shows its error text as a
        // tooltip; with modified false, no dialog appears.
        return validateCodeplanValue(row, (String) value);
    }


    @Override
    protected void setRowValue(Object value, int row) {
        saveCodeplanValue((String) value, row);
    }

    
    @Override
    public Object getValue(int row) {
        return getCodeplanValue(row);
    }
}
