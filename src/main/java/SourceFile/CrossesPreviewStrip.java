/*
 * Paints a one-row strip with a 30-pixel square for every (shape, state) group of the view, in the
 * order the view steps through them, so the user sees where in the review they are. paintComponent
 * reads pageTypes, statesByType and the cursor indexes straight from the RecoCrossesView and
 * renders each group's icon. Squares before the current one are green and those after it have the
 * background colour. The current square fills green in proportion to the model's progress. Nothing
 * is drawn until the view has loaded its page types.
 */
package SourceFile;

import de.talvano.common.pdf.OType;
import de.talvano.zensus.paper.RecoState;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

class CrossesPreviewStrip extends JComponent {
   final RecoCrossesView view;

   CrossesPreviewStrip(RecoCrossesView view) {
      this.view = view;
   }

   @Override
   protected void paintComponent(Graphics g) {
      List<BufferedImage> pics = new ArrayList<>();
      // Stays -1 while the view is on its info card, so no square is green or outlined.
      int current = -1;
      if (this.view.pageTypes == null) {
         return;
      }

      for (OType type : this.view.pageTypes) {
         for (RecoState state : this.view.statesByType.get(type)) {
            if (this.view.typeIndex >= 0 && this.view.stateIndex >= 0) {
               OType t = this.view.pageTypes.get(this.view.typeIndex);
               // Identity comparison finds the square matching the view's cursor; its index is the
               // number of images added before it.
               if (t == type && this.view.statesByType.get(t).get(this.view.stateIndex) == state) {
                  current = pics.size();
               }
            }

            if (state != RecoState.UNDECIDED) {
               pics.add(RecoCrossesView.previewImage(type, state));
            } else {
               // undecided marks are shown as the empty mark with "??" drawn over it
               BufferedImage pic = RecoCrossesView.previewImage(type, RecoState.EMPTY);
               Graphics g2 = pic.getGraphics();
               Graphics2D g2D = (Graphics2D)g2;
               g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
               int h = pic.getHeight();
               // The text is sized from the image height. For a 40-pixel-high image the font is 24
               // points, the baseline sits at 28, and the text is centred across 40 pixels.
               Font font = new Font("SansSerif", Font.BOLD, (int)(h * 0.6));
               g2.setFont(font);
               g2.setColor(AnnotatedPageView.RED);
               int width = g2.getFontMetrics().stringWidth("??");
               g2.drawString("??", (h - width) / 2, (int)(h * 0.7));
               pics.add(pic);
            }
         }
      }

      for (int i = 0; i < pics.size(); ++i) {
         int x = i * 30;
         if (i == current) {
            // Progress is scaled to the square's width. For example, 0.5 fills the left 15 pixels
            // green and the other 15 with the background colour.
            int p = (int)(this.view.crossesModel.getProgress() * 30.0D);
            g.setColor(ScoringWidget.LIGHT_GREEN);
            g.fillRect(x, 0, p, 30);
            g.setColor(Config.backgroundColor);
            g.fillRect(x + p, 0, 30 - p, 30);
            g.setColor(UiConstants.DARK_SLATE);
            // Two nested outlines mark the current square.
            g.drawRect(x, 0, 29, 29);
            g.drawRect(x + 1, 1, 27, 27);
         } else {
            if (i < current) {
               g.setColor(ScoringWidget.LIGHT_GREEN);
            } else {
               g.setColor(Config.backgroundColor);
            }

            g.fillRect(x, 0, 30, 30);
         }

         // Icons are scaled to 24 by 24 with a 3-pixel margin inside each 30-pixel square.
         g.drawImage(pics.get(i), x + 3, 3, 24, 24, this);
      }
   }

   @Override
   public Dimension getMinimumSize() {
      return new Dimension(300, 30);
   }

   @Override
   public Dimension getPreferredSize() {
      int width = 0;
      if (this.view.pageTypes != null) {
         for (OType type : this.view.pageTypes) {
            // Width grows by 30 pixels per state. For example, two shapes with three and two
            // states ask for 150 pixels.
            width += 30 * this.view.statesByType.get(type).size();
         }
      }

      return new Dimension(width, 30);
   }

   /**
    * Fixed at 30 pixels, the height of every square.
    */
   @Override
   public int getHeight() {
      return 30;
   }
}
