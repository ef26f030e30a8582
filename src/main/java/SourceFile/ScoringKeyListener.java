/*
 * Maps Ctrl shortcuts on the free-text scoring panel to its actions: Enter submits, Left undoes
 * and U defers, while Up and Down call createTablePanel and refreshView on the answer editor.
 */
package SourceFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ScoringKeyListener extends KeyAdapter {
    final FreeTextScoringPanel2 owner;

    ScoringKeyListener(FreeTextScoringPanel2 ftScoring) {

        owner = ftScoring;
    }

    @Override
    public void keyPressed(KeyEvent e) {

        // Keys pressed without Ctrl are ignored, so plain typing passes through.
        if (!e.isControlDown()) {
            return;
        }

        switch (e.getKeyCode()) {
            case KeyEvent.VK_ENTER -> owner.submitAnswer();
            case KeyEvent.VK_LEFT -> owner.undoStep();
            case KeyEvent.VK_UP -> owner.answerPanel.createTablePanel();
            case KeyEvent.VK_DOWN -> owner.answerPanel.refreshView();
            case KeyEvent.VK_U -> owner.deferAnswer();
            default -> {
                return;
            }
        }
    }
}
