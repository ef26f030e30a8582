/*
 * Menu listener that queues a new InternalErrorAction on each click; it ignores the window passed
 * to its constructor.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InternalErrorListener implements ActionListener
{
   InternalErrorListener(EvaluationWindow appWindow)
   {
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      ActionRunner.enqueueAction(new InternalErrorAction(this));
   }
}
