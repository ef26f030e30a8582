/*
 * Tests whether a millimetre rectangle on a PDF page holds a checkbox mark or is blank, by
 * rendering it and binarizing the pixels. renderRegion maps the rectangle into page space
 * according to the page rotation. renderBinarized converts millimetres to points and paints every
 * pixel darker than the threshold black. hasCheckboxMark renders only the area at 300x300 pixels
 * and looks for blobs, while hasBlankArea renders the whole page and counts black pixels inside
 * the area.
 */
package SourceFile;

import com.sun.pdfview.PDFPage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class MarkDetector {
  private static final Logger logger = Logger.getLogger(MarkDetector.class.getName());

  @NotNull
  protected static BufferedImage renderRegion(PDFPage page, double x, double y, double w, double h, int widthPx,
        int heightPx) {
    
    // Only rotations 0 and 90 are handled; any other rotation throws. For rotation 0, y is flipped
    // because PDF space starts at the bottom: on an 842 pt page, y = 100 and h = 20 become 722.
    Rectangle2D.Double p;
    switch (page.getRotation()) {
      case 0:
        p = new Rectangle2D.Double(x, page.getHeight() - y - h, w, h);
        break;
      case 90:
        p = new Rectangle2D.Double(y, x, w, h);
        break;
      default:
        throw new IllegalStateException("PDF rotation not supported for value: " + page.getRotation());
    }
    final Rectangle2D.Double rect = p;
    
    Image image = page.getImage(widthPx, heightPx, rect, null, true, true);
    
    BufferedImage srcImg = new BufferedImage(widthPx, heightPx, BufferedImage.TYPE_INT_RGB);
    srcImg.createGraphics().drawImage(image, 0, 0, null);
    
    srcImg.flush();
    return srcImg;
  }


  protected static LoadedImage renderBinarized(PDFPage page, double x, double y, double w, double h, int widthPx, int heightPx, int rgbValueThreshold) {
    BufferedImage srcImg = renderRegion(page, UnitConverter.mmToPoints((float) x), UnitConverter.mmToPoints((float) y), UnitConverter.mmToPoints((float) w),
        UnitConverter.mmToPoints((float) h), widthPx, heightPx);
    BufferedImage bImg = new BufferedImage(widthPx, heightPx, BufferedImage.TYPE_BYTE_BINARY);
    Graphics2D bGr = bImg.createGraphics();
    bGr.setColor(Color.WHITE);
    bGr.fillRect(0, 0, widthPx, heightPx);
    bGr.setColor(Color.BLACK);
    for (int i = 0; i < widthPx; i++) {
      for (int j = 0; j < heightPx; j++) {
        int rgb = srcImg.getRGB(i, j);
        boolean black = false;
        // Channels are read from the low byte up: blue, green, then red. A pixel turns black if
        // any one channel is below the threshold, so with 220 the pixel (230, 230, 200) is black.
        for (int cIndex = 0; cIndex < 3; cIndex++) {
          if ((rgb & 0xFF) < rgbValueThreshold) {
            black = true;
            break;
          }
          rgb = rgb >> 8;
        }
        if (black) {
          bGr.fillRect(i, j, 1, 1);
        }
      }
    }
    bImg.flush();
    try {
      return new RasterImage(bImg, 300);
    } catch (ImageLoadException ex) {
      logger.log(Level.SEVERE, "", ex);
    }
    // Null is returned when wrapping fails. Both tests then report false.
    return null;
  }

  /**
   * Tests whether the given area contains a checkbox mark or is a blank area.
   */
  public static boolean hasMark(PDFPage page, double x, double y, double w, double h, int threshold) {
    return hasCheckboxMark(page, x, y, w, h, threshold) || hasBlankArea(page, x, y, w, h, threshold);
  }


  /**
   * Renders the whole page into the image, binarizes it and tests if no black pixels can be found within that projected
   * rectangular.
   */
  public static boolean hasBlankArea(PDFPage page, double x, double y, double w, double h, int threshold) {
    final double hMm = UnitConverter.pointsToMm(page.getHeight());
    final double wMm = UnitConverter.pointsToMm(page.getWidth());
    // One pixel per point, so the area's point coordinates double as pixel coordinates in the
    // rendered page.
    final int wPx = Math.round(page.getWidth());
    final int hPx = Math.round(page.getHeight());
    
    final int left = Math.round(UnitConverter.mmToPoints((float) x));
    final int top = Math.round(UnitConverter.mmToPoints((float) y));
    final int cW = Math.round(UnitConverter.mmToPoints((float) w));
    final int cH = Math.round(UnitConverter.mmToPoints((float) h));
    
    LoadedImage lImg = renderBinarized(page, 0, 0, wMm, hMm, wPx, hPx, threshold);
    if (lImg == null) {
      return false;
    }
    
    // The four corners are added in the order top-left, bottom-left, bottom-right, top-right.
    Polygon area = new Polygon();
    area.addPoint(left, top);
    area.addPoint(left, top + cH);
    area.addPoint(left + cW, top + cH);
    area.addPoint(left + cW, top);
    
    final int topBlobs = RecFile.countBlackPixelsInPolygon(left, left + cW, top, top + cH, lImg, area, true);
    return topBlobs == 0;
  }

  /**
   * Renders the area into a 300x300px image, binarizes it and tests if any black pixels can be found within it.
   */
  public static boolean hasCheckboxMark(PDFPage page, double x, double y, double w, double h, int threshold) {
    final int hPx = 300;
    final int wPx = 300;
    LoadedImage lImg = renderBinarized(page, x, y, w, h, wPx, hPx, threshold);

    if (lImg == null) {
      return false;
    }
    
    // Only the first entry of the result is inspected. Any value above zero counts as a mark.
    final int[] idx = CornerFinder.measureTopBlobs(new Rectangle(0, 0, wPx, hPx), lImg, null);
    return idx[0] > 0;
  }



}
