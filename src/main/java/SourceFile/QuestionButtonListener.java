/*
 * The listener for one question's select button on the chooser page. On click, it passes that
 * question to the chooser's questionListener. It reads that field at click time, so a listener set
 * later still takes effect, and nothing happens while none is set.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class QuestionButtonListener implements ActionListener {
    final Question2 question;
    final QuestionChooserPage chooser;

    QuestionButtonListener(QuestionChooserPage questionChooserPage, Question2 choice) {
        chooser = questionChooserPage;
        question = choice;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(chooser.questionListener != null) {
            chooser.questionListener.questionSelected(question);
        }
    }
}
