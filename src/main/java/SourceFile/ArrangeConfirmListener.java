/*
 * Lays out a page's elements when the arrange popup's OK button is pressed, using the popup's
 * count and order, then hides the popup and asks the listener to redraw.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ArrangeConfirmListener implements ActionListener {
   final QuestionListItem page;
   final double offsetX;
   final double offsetY;
   final RefreshListener finishListener;
   final ArrangePopupMenu popup;

   ArrangeConfirmListener (ArrangePopupMenu popup, QuestionListItem page, double offsetX, double offsetY, RefreshListener finishListener) {
      this.popup = popup;
      this.page = page;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.finishListener = finishListener;
   }

   @Override
   public void actionPerformed (ActionEvent ae) {
      ElementArranger arrange = new ElementArranger (popup.countSpinner.getInt (),
            popup.arrangeOrder, page.getAllElements ());
      DoubleRectangle box = page.getBounds ();
      // Arrangement starts at the left edge and bottom of the page bounds and steps by the
      // offsets, which the popup fills with the page width and height.
      arrange.arrange (box.x, box.y + box.h, offsetX, offsetY);
      // Bounds are recomputed after the elements have moved.
      page.recomputeBounds ();
      popup.setVisible (false);
      finishListener.refresh ();
   }
}
