/*
 * Keeps the popup's arrange order and explanation label in step with whichever of its two radio
 * buttons is selected; both buttons share this one listener.
 */
package SourceFile;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ArrangeItemListener implements ItemListener {
   final ArrangePopupMenu popup;

   ArrangeItemListener (ArrangePopupMenu arrangePopupMenu) {
      popup = arrangePopupMenu;
   }

   /**
    * Runs for selection and deselection events alike, but it reads the buttons' current state, so
    * only the selected button sets the order and the label.
    */
   @Override
   public void itemStateChanged (ItemEvent e) {
      if (popup.upDownButton.isSelected ()) {
         popup.arrangeOrder = ArrangeOrder.COLS_FIRST;
         popup.arrangeLabel
            .setText (Messages.getString ("userqs.tb.arrange.cols")); //$NON-NLS-1$
      }
      if (popup.leftRightButton.isSelected ()) {
         popup.arrangeOrder = ArrangeOrder.ROWS_FIRST;
         popup.arrangeLabel
            .setText (Messages.getString ("userqs.tb.arrange.rows")); //$NON-NLS-1$
      }
   }
}
