/*
 * Action bound to Ctrl+Enter on the import wizard's interrupt button; it enqueues the same
 * interrupt task that a click on that button does.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SubmitInterruptAction extends AbstractAction {

   final CustomPdfImportWizard owner;

   SubmitInterruptAction (CustomPdfImportWizard owner) {
      super ();
      this.owner = owner;
   }

   @Override
   public void actionPerformed (ActionEvent e) {
      ActionRunner.enqueueAction (owner.createInterruptAction ());
   }
}
