/*
 * Button listener that calls refreshRows on the owning dialog's question table and repaints it;
 * QuestionSelectionDialog.setVisible makes the same call when no selection is stored.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAllListener4 implements ActionListener
{
    final QuestionSelectionDialog owner;

    SelectAllListener4(QuestionSelectionDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent arg0)
    {
        owner.questionList.refreshRows();
        owner.questionList.repaint();
    }
}
