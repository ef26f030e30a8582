/*
 * Button listener that calls updateRows on the owning dialog's question table and then repaints
 * the table, reaching it through the dialog's package-private field.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeselectAllListener2 implements ActionListener
{
    final QuestionSelectionDialog owner;

    DeselectAllListener2(QuestionSelectionDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent arg0)
    {
        owner.questionList.updateRows();
        owner.questionList.repaint();
    }
}
