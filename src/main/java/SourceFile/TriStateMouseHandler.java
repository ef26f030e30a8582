/*
 * Mouse listener that cycles its owning tri-state check box through toggle on each mouse click.
 */
package SourceFile;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

class TriStateMouseHandler extends MouseInputAdapter {
   final TriStateCheckBox owner;
   
   TriStateMouseHandler(TriStateCheckBox owner) {
      super();
      this.owner = owner;
   }

   @Override
   public void mouseClicked(MouseEvent e) {
      owner.toggle();
   }
}
