/*
 * Button listener that calls removeSelectedQuestions on the owning dialog's question table and
 * then repaints it, so the changed rows show at once.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeselectMarkedListener implements ActionListener
{
    final QuestionSelectionDialog owner;

    DeselectMarkedListener(QuestionSelectionDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        owner.questionList.removeSelectedQuestions();
        owner.questionList.repaint();
    }
}
