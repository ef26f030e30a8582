/*
 * A text area for filter formulas that, on each text change, validates the formula against
 * variables from its owner editor's current item catalog; recheck repeats this for the current
 * text, so the owner must have an item loaded.
 */
package SourceFile;

import java.util.List;
import java.util.Map;

class FormulaTextArea2 extends TextChangeArea {
    final FilterEditor2 owner;

    FormulaTextArea2(final FilterEditor2 qe, final int rows, final int columns, final ValueChangeListener vel) {
        super(rows, columns, vel);
        owner = qe;
    }

    @Override
    protected void onTextChanged(final String formula) {
        final Map<String, List<String>> variables = owner.item.getCatalog().toValidationMap(owner.item.getVariableScope());
        new FilterFormulaValidator(formula, variables).isValid();
    }

    /**
     * Checks the current text again, as after a change.
     */
    void recheck() {
        onTextChanged(getText());
    }
}
