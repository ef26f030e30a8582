/*
 * Turns text into ZXing bit matrices and QR images. The image path runs qrImage, encodeQr, then
 * toImage. toImage asks getQuietZoneBounds for a crop rectangle and paintMatrix draws only that
 * rectangle. maxCharsForWidth probes encodeQr repeatedly to find how much text still fits a given
 * width.
 */
package SourceFile;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.logging.Logger;

public class CodeImages {
	private static final Logger log = Logger.getLogger(CodeImages.class.getName());

   /**
    * Forces a rectangular Data Matrix symbol, so the result need not be square even for short
    * text.
    */
   public static BitMatrix encodeDataMatrix(final String text, final int width, final int height) {
      final Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
      hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_RECTANGLE);
      final DataMatrixWriter dmw = new DataMatrixWriter();
      return dmw.encode(text, BarcodeFormat.DATA_MATRIX, width, height, hints);
   }

   /**
    * Uses error correction level M and asks for a square output of width by width pixels.
    */
   public static BitMatrix encodeQr(final String text, final int width) throws WriterException {
      Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
      hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, width, hints);
   }


	/**
	 * Generates QR code and returns it as image.
	 * 
	 * @param text
	 *            qr code content
	 * @param width
	 *            QR code length and width _in pixels_ (qr codes are always
	 *            quadratic)
	 * @return BufferedImage with QR code
	 */
	public static BufferedImage qrImage(final String text, final int width) throws WriterException {
		final BitMatrix matrix = encodeQr(text, width);
		return toImage(matrix);
	}

	/**
	 * The image takes its size from the crop bounds, not from the full matrix.
	 */
	private static BufferedImage toImage(final BitMatrix matrix) {
		final int[] bounds = getQuietZoneBounds(matrix);
		final BufferedImage image = new BufferedImage(bounds[2], bounds[3], BufferedImage.TYPE_BYTE_BINARY);
					image.createGraphics();
			// getGraphics on a BufferedImage yields a Graphics2D; it is disposed once painting is
			// done.
			final Graphics2D g = (Graphics2D) image.getGraphics();
			paintMatrix(matrix, bounds, g);
			g.dispose();
		return image;
	}

	/**
	 * QRCodeWriter pads its output up to the requested width. The matrix width therefore passes
	 * maxWidth only once the symbol itself no longer fits, and one character less is returned. The
	 * loop has no other exit, so an encoder failure on too much data ends it with a
	 * WriterException.
	 */
	public static int maxCharsForWidth(final float maxWidth) throws WriterException {
		StringBuilder sb = new StringBuilder();
		while (true) {
			sb.append("a");
			final int s = (int) maxWidth;
			final BitMatrix matrix = encodeQr(sb.toString(), s);
			if (matrix.getWidth() > maxWidth) return sb.length() -1;
		}
	}

	/**
	 * bounds must be the left, top, width, height array from getQuietZoneBounds. Matrix cells
	 * inside it are shifted by left and top into image coordinates starting at 0,0.
	 */
	public static void paintMatrix(final BitMatrix matrix, final int[] bounds, final Graphics2D g) {
		final int left = bounds[0];
		final int top = bounds[1];
		final int width = bounds[2];
		final int height = bounds[3];
		final int x1 = left + width;
		final int y1 = top + height;

      //draw rectangle
      g.setColor(java.awt.Color.WHITE);

		g.fillRect(0, 0, width, height);
		g.setColor(java.awt.Color.BLACK);
		for (int y = top; y < y1; y++) {
			for (int x = left; x < x1; x++) {
				if (matrix.get(x, y)) {
					int size = 1;
					// With a set right neighbour the rectangle is two pixels wide. The neighbour
					// is painted again on its own pass.
					if (x + 1 < x1 && matrix.get(x + 1, y)) {
						size = 2;
					}
					g.fillRect(x - left, y - top, size, 1);
				}
			}
		}
	}

	/**
	 * Returns the enclosing rectangle of the set bits, widened on every side by up to four times a
	 * size measured on the matrix. It is clamped so it never reaches past the matrix edges.
	 */
	public static int[] getQuietZoneBounds(final BitMatrix matrix) {
		int[] enclosingRectangle = matrix.getEnclosingRectangle();
		int left = enclosingRectangle[0];
		int top = enclosingRectangle[1];
		int width = enclosingRectangle[2];
		int height = enclosingRectangle[3];
		final int x1 = left + width;
		final int y1 = top + height;

		// decide quiet zone size
		int quietZone = -1;
		// Walks the diagonal from the top-left set corner and records the length of the first dark
		// run. For a QR symbol scaled to 5 pixels per module, the finder pattern's dark outer ring
		// gives 5.
		for (int i = left; i < x1 && i < y1; i++) {
			if (!matrix.get(i, i)) {
				quietZone = i - left;
				break;
			}
		}
		// Covers both -1, when the diagonal never turns light, and 0, when the corner itself is
		// light. For example, a width of 320 falls back to 10.
		if (quietZone <= 0) {
			// no quiet zone found on the diagonal - fall back to a fraction of the width
			quietZone = width / 32;
		}

		// make generated image 4 squares larger than real qr code
		// but it should not exceed the margin of the whole surface.
		int diff = Math.min(quietZone * 4,
				(matrix.getWidth() - width) / 2);
		// Each margin caps the growth at half the free space. Example: a 400-wide matrix with a
		// 330-wide symbol and a measured size of 10 gives min(40, 35) = 35, so the crop becomes
		// the full 400 pixels.
		diff = Math.min(diff, (matrix.getHeight() - height) / 2);
		left -= diff;
		top -= diff;
		width += 2 * diff;
		height += 2 * diff;
		
		return new int[] { left, top, width, height };
	}

}
