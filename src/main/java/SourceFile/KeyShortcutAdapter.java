/*
 * Maps Ctrl+Enter to submitting the current score and Ctrl+U to deferring the current answer in
 * the scoring panel; keys pressed without Ctrl, and other keys, are ignored.
 */
package SourceFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyShortcutAdapter extends KeyAdapter
{
    final FreeTextScoringPanel panel;

    KeyShortcutAdapter(FreeTextScoringPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (!e.isControlDown())
            return;
        switch (e.getKeyCode()) {
            case KeyEvent.VK_ENTER -> panel.submitScore();
            case KeyEvent.VK_U -> panel.deferCurrent();
        }
    }

}
