/*
 * Only keyReleased acts: it copies the name, even when empty, into the current grading schema and
 * marks the owner dirty. The empty-name status is shown until text is entered.
 */
package SourceFile;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class NameFieldKeyListener implements KeyListener {
    final GradingClauseComponent owner;

    NameFieldKeyListener(GradingClauseComponent owner) {
        this.owner = owner;
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased( KeyEvent e) {
        String nameText = owner.nameField.getText();
        GradingSchema.getCurrent().setName(nameText);
        owner.owner.markDirty();
        if (nameText.isEmpty()) {
            MessageBus.dispatch(GradingClauseComponent.NAME_EMPTY_MESSAGE);
        } else {
            MessageBus.dispatch(StatusMessage.NONE);
        }
    }
}
