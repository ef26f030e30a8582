/*
 * A text area for the formula field. On each text change it builds a FormulaQuestionException from
 * the new text and from the variables of the edited question's owner and scope, then calls
 * isValid. It does nothing while the editor has no item.
 */
package SourceFile;

import java.util.Map;

class FormulaTextArea extends TextChangeArea {

    final FormulaTextEditorFactory owner;

    FormulaTextArea(final FormulaTextEditorFactory owner, final int maxLength, final int rows, final ValueChangeListener listener) {
        super(maxLength, rows, listener);
        this.owner = owner;
    }

    @Override
    protected void onTextChanged(final String text) {
        // owner.owner is the FormulaQuestionEditor that owns the factory, whose item is the
        // question being edited.
        if (owner.owner.item == null) {
            return;
        }

        final Map variables = ((FormulaQuestion) owner.owner.item).getOwner()
                .getVariables(((FormulaQuestion) owner.owner.item).getScope());
        new FormulaQuestionException(text, variables).isValid();
    }
}
