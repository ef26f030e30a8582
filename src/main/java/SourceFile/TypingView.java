/*
 * Typing panel of the text-typing step: a borderless DirectTranscribePanel that passes on its
 * finish listener and action listener and keeps its owner.
 */
package SourceFile;

import java.awt.event.ActionListener;

import javax.swing.border.Border;

class TypingView extends DirectTranscribePanel {
    final AnonymizeView owner;

    TypingView(AnonymizeView owner, ActionFinishedListener owner2, ActionListener owner3) {
        super(owner2, owner3);
        this.owner = owner;
    }

    @Override
    protected Border createBorder() {
        return null;
    }
}
