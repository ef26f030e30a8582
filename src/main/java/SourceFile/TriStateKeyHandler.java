/*
 * Key listener that cycles its owning tri-state check box through toggle whenever the space bar is
 * pressed.
 */
package SourceFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TriStateKeyHandler extends KeyAdapter {
   final TriStateCheckBox owner;
   
   TriStateKeyHandler(TriStateCheckBox owner) {
      super();
      this.owner = owner;
   }

   @Override
   public void keyPressed(KeyEvent e) {
      if (e.getKeyChar() == ' ') {
         owner.toggle();  // space bar toggles.
      }
   }
}
