/*
 * Menu listener that opens an XML-RPC test dialog through ActionRunner on each click; it ignores
 * the window given to its constructor.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class XmlRpcClientListener implements ActionListener
{
   XmlRpcClientListener(EvaluationWindow appWindow)
   {
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      ActionRunner.execute(new XmlRpcTestDialog(null));
   }
}
