/*
 * Choice page of the text-typing step: a TypingPage drawn without a border that also keeps a
 * reference to its owning step.
 */
package SourceFile;

import javax.swing.border.Border;

class ChoiceView extends TypingPage {
    final AnonymizeView owner4;

    ChoiceView(AnonymizeView owner4, AnonymizeView owner3) {
        super(owner3);
        this.owner4 = owner4;
    }

    @Override
    protected Border createBorder() {
        return null;
    }
}
