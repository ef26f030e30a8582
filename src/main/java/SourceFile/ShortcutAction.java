/*
 * Lets a key binding press a button. A disabled button is left alone, so a shortcut never triggers
 * what the user could not click.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

class ShortcutAction extends AbstractAction {
   final JButton button;
   final RecoCrossesView view;

   ShortcutAction(RecoCrossesView view, JButton button) {
      this.view = view;
      this.button = button;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      if (this.button.isEnabled()) {
         this.button.doClick();
      }
   }
}
