/*
 * Fills ovals and rectangles with a diagonal hatch and outlines them. The constructor draws a 70
 * by 70 tile, a white background with 45-degree lines in the given colour and stroke width, and
 * wraps it in a TexturePaint anchored at the origin. The hatch therefore repeats every 70 pixels
 * in user space, wherever a shape lies. Each paint method fills with the hatch, draws the outline
 * with the caller's own paint and a stroke of the given width, then restores the original paint
 * and stroke.
 */
package SourceFile;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class TexturedShapePainter {
		  private Paint paint;
		  private float strokeWidth;

		  public TexturedShapePainter(Color color, float strokeWidth) {
		    BufferedImage texture = createHatchImage(color, strokeWidth);
		    paint = new TexturePaint(texture, new Rectangle2D.Double(0, 0, 70, 70));
		    this.strokeWidth = strokeWidth;
		  }

		  private static BufferedImage createHatchImage(Color color, float width) {
		    BufferedImage image = new BufferedImage(70, 70, BufferedImage.TYPE_INT_ARGB);
		    Graphics2D imageGraphics = image.createGraphics();
		    imageGraphics.setColor(Color.WHITE);
		    imageGraphics.fillRect(0, 0, 70, 70);
		    imageGraphics.setColor(color);
		    imageGraphics.setStroke(new BasicStroke(width));
		    imageGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		    imageGraphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		    imageGraphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		    imageGraphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
				RenderingHints.VALUE_STROKE_PURE);


		    // Lines run from (x, 0) to (x + 70, 70), and starting at -70 covers the tile's
		    // lower-left triangle. The compound assignment truncates the step of 7 × width to int:
		    // width 2 gives a step of 14 and ten lines, at -70, -56 … 56.
		    for (int x = -70; x < 70; x += 7.0f * width) {
				imageGraphics.drawLine(x, 0, 70 + x, 70);
		    }

		    imageGraphics.dispose();
		    return image;
		  }

		  public void paintOval(Graphics2D g2d, int x, int y, int w, int h) {
		    Paint paintOrigin = g2d.getPaint();
		    Stroke strokeOrigin = g2d.getStroke();
		    g2d.setPaint(paint);
		    g2d.fillOval(x, y, w, h);
		    g2d.setPaint(paintOrigin); //  reset to original paint
		    g2d.setStroke(new BasicStroke(strokeWidth));
		    g2d.drawOval(x, y, w, h);
		    g2d.setStroke(strokeOrigin);
		  }

		  public void paintRect(Graphics2D g2d, int x, int y, int w, int h) {
		    Paint paintOrigin = g2d.getPaint();
		    Stroke strokeOrigin = g2d.getStroke();
		    g2d.setPaint(paint);
		    g2d.fillRect(x, y, w, h);
		    g2d.setStroke(new BasicStroke(strokeWidth));
		    g2d.setPaint(paintOrigin);
		    g2d.drawRect(x, y, w, h);
		    g2d.setStroke(strokeOrigin);
		  }
	}
