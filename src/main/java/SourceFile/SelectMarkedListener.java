/*
 * Button listener that calls addSelectedQuestions on the owning dialog's question table and then
 * repaints it, the counterpart of DeselectMarkedListener.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectMarkedListener implements ActionListener
{
    final QuestionSelectionDialog owner;

    SelectMarkedListener(QuestionSelectionDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        owner.questionList.addSelectedQuestions();
        owner.questionList.repaint();
    }
}
