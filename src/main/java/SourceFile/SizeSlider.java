/*
 * Slider that keeps at least 100 pixels of width, so it stays usable when its layout shrinks it
 * first.
 */
package SourceFile;

import java.awt.Dimension;

import javax.swing.JSlider;

class SizeSlider extends JSlider {
   final RecoCrossesView view;

   SizeSlider(RecoCrossesView view, int min, int max, int value) {
      super(min, max, value);
      this.view = view;
   }

   @Override
   public Dimension getMinimumSize() {
      return new Dimension(100, this.getHeight());
   }
}
