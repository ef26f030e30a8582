/*
 * A RuleTextEditor for the formula field: 30000 characters, 3 rows, width 20 and an empty set,
 * with two help buttons built by the owner editor. Its text area is a FormulaTextArea.
 */
package SourceFile;

import java.util.Set;

class FormulaTextEditorFactory extends RuleTextEditor {

    final FormulaQuestionEditor owner;

    FormulaTextEditorFactory(final FormulaQuestionEditor owner) {
        super(30000, owner.listener, owner, Set.of(), "Formel", owner.buildFormulaPanel(), owner.buildFormulaPanel(),
                3, 20);
        this.owner = owner;
    }

    @Override
    protected TextArea createTextArea(final int maxLength, final int rows, final int width,
            final ValueChangeListener listener) {
        // width is not passed on to the FormulaTextArea.
        return new FormulaTextArea(this, maxLength, rows, listener);
    }


}
