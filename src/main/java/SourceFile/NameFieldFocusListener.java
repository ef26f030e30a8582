/*
 * On focus loss, an empty name is replaced by the stored default before it is set on the current
 * grading schema; the owner is marked dirty and the status message is cleared.
 */
package SourceFile;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class NameFieldFocusListener extends FocusAdapter {
    final GradingClauseComponent owner;

    NameFieldFocusListener(GradingClauseComponent owner) {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e) {
        String nameText = owner.nameField.getText();
        if (nameText.isEmpty()) {
            nameText = AAClauseParams.aaClauseName.readDefaultText(Application.getDatabase());
            owner.nameField.setText(nameText);
        }
        GradingSchema.getCurrent().setName(nameText);
        owner.owner.markDirty();
        MessageBus.dispatch(StatusMessage.NONE);
    }
}
