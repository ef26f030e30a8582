package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Point;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.operator.TransposeDescriptor;

import lombok.SneakyThrows;

/**
 * Splits an input image into two output images at the middle of the page.
 * 
 * The middle position is computed from the edge marks found on the scanned
 * page.
 */
public class MiddleSplitter implements ScanPreprocessStep {
	static final Logger logger = Logger.getLogger(MiddleSplitter.class.getName());
	private boolean detectMarkers;

	/**
	 * @param detectMarkers
	 *            if <code>true</code> and exactly two marks are found, the split
	 *            position is first searched in the empty band next to the marks.
	 */
	public MiddleSplitter(boolean detectMarkers) {
		this.detectMarkers = detectMarkers;
	}

	@Override
	@SneakyThrows
	public void processFile(String input, String output) {
		if (input == null) {
			throw new IllegalArgumentException("Kein Input-Dateiname angegeben.");
		}

		// set the hook, so that we get informed about JAI errors.
		JAI.getDefaultInstance().setImagingListener(new JaiErrorListener(this));

		File inputFile = new File(input);
		if (!inputFile.exists()) {
			throw new DataException("Datei existiert nicht: " + input);
		}

		PlanarImage orig = null;
		PlanarImage image = null;
		try {
			try {
				orig = PlanarImage.wrapRenderedImage(RecFile.readPageImage(inputFile));
			} catch (Throwable e) {
				throw new DataException("Konnte Bilddatei nicht lesen: " + input);
			}

			int width = orig.getWidth();
			int height = orig.getHeight();

			int cutX;
			// A portrait page is rotated by 90 degrees, so the cut always runs along the x axis of
			// the working image.
			boolean transpose = height > width; // portrait image: rotate it before splitting
			if (transpose) {
				ParameterBlock p = new ParameterBlock();
				p.addSource(orig);
				p.add(TransposeDescriptor.ROTATE_90);
				image = JAI.create("transpose", p);

				int cc = width;
				width = height;
				height = cc; // swap width/height

			} else {
				image = orig;
			}

			// Detection reads the unrotated file again, so its cut position is in original
			// coordinates.
			int[] cutData = detectSplit(input, transpose, detectMarkers);

			cutX = cutData[0];
			int singleHalf = cutData[1]; // 2 = both halves

			if (transpose) {
				// For a rotated page the position is mirrored, e.g. width 1000 and cut 300 give
				// 700.
				cutX = width - cutX;
			}

			// A cut position of 0 or less writes no output at all.
			if (cutX > 0) { // we have detected something ...
				try {
					String nameWithoutExt = output.replaceFirst("\\.tif$", "");

					// first half
					if ((transpose && singleHalf == 1) || (!transpose && singleHalf == 0)
							|| (singleHalf == 2)) {
						PlanarImage image1 = crop(image, 0, 0, cutX, height);
						TiffWriter.writeTiffWithMetadata(image1, Stuff
								.prepareOutputFile(new File(nameWithoutExt + "_1.tif")), null);
						image1.dispose();
					}

					// second half
					if ((transpose && singleHalf == 0) || (!transpose && singleHalf == 1)
							|| (singleHalf == 2)) {
						// The pixel column at the cut itself belongs to neither half.
						PlanarImage image2 = crop(image, (cutX + 1), 0, (width - cutX - 1), height);
						TiffWriter.writeTiffWithMetadata(image2, Stuff
								.prepareOutputFile(new File(nameWithoutExt + "_2.tif")), null);
						image2.dispose();
					}
				} catch (IOException e) {
					throw new DataException("Konnte Bilddatei nicht schreiben.", e);
				}

			}
		} finally {
			if (orig != null) {
				orig.dispose();
			}
			if (image != null) {
				image.dispose();
			}
		}

	}

	private static PlanarImage crop(PlanarImage image, int x, int y, int width, int height) {
		ParameterBlock p = new ParameterBlock();
		p.addSource(image);
		p.add((float) x);
		p.add((float) y);
		p.add((float) width);
		p.add((float) height);
		return JAI.create("crop", p, null);
	}

	/**
	 * @param input
	 *            input file name
	 * @return an array of size 2. the first value is the cut position, the
	 *         second tells which half to write (2 = both).
	 * @throws DataException
	 */
	private static int[] detectSplit(String input, boolean transpose, boolean detectMarkers)
			throws DataException {
		LoadedImage loaded = LoadedImage.getLoadedImageFromFile(new File(input));

		int height = loaded.getHeight();
		int width = loaded.getWidth();

		CornerFinder cf = new CornerFinder(true);
		cf.setImage(loaded);
		cf.detectCorners();

		Point p1 = cf.getTopLeft();
		Point p2 = cf.getTopRight();
		Point p3 = cf.getBottomLeft();
		Point p4 = cf.getBottomRight();

		// The number of corner marks found decides whether the empty-band search is tried.
		int mCount = 0;
		if (p1 != null) {
			mCount++;
		}
		if (p2 != null) {
			mCount++;
		}
		if (p3 != null) {
			mCount++;
		}
		if (p4 != null) {
			mCount++;
		}

		if (detectMarkers && mCount == 2) { // we only do this, if we have found two marks  ...
			// determine the free space next to the marks
			int[] result = findEmptyBand(transpose, loaded, height, width, p1, p2, p3, p4);
			if (result != null) {
				return result;
			}
		}

		Integer pleftv = null;
		Integer prightv = null;
		Integer pbottomv = null;
		Integer ptopv = null;

		// On a rotated page the mark coordinates are remapped: y values stand in for the
		// horizontal split axis.
		if (p1 != null) {
			if (transpose) {
				prightv = p1.y;
			} else {
				pleftv = p1.x;
			}
		}

		if (p2 != null) {
			if (transpose) {
				ptopv = p2.y;
			} else {
				prightv = p2.x;
			}
		}

		if (p3 != null) {
			if (transpose) {
				pleftv = p3.y;
			} else {
				pbottomv = p3.x;
			}
		}

		if (p4 != null) {
			if (transpose) {
				pbottomv = p4.y;
			} else {
				ptopv = p4.x;
			}
		}

		// All four marks give two independent centre estimates, which averageCenter checks against
		// each other.
		if ((pleftv != null) && (prightv != null) && (pbottomv != null) && (ptopv != null)) {
			// great, we can just compute the center
			return singleCut(averageCenter(pleftv, prightv, pbottomv, ptopv));
		}
		if ((pleftv != null) && (prightv != null)) {
			if (pbottomv != null) {
				// A missing fourth mark is extrapolated from the other three, treating the mark
				// spacings as a parallelogram.
				return singleCut(averageCenter(pleftv, prightv, pbottomv, pbottomv
						+ prightv - pleftv));
			}
			if (ptopv != null) {
				return singleCut(averageCenter(pleftv, prightv, ptopv - prightv
						+ pleftv, ptopv));
			}

			return singleCut((prightv + pleftv) / 2);

		}
		if ((pbottomv != null) && (ptopv != null)) {
			if (pleftv != null) {
				return singleCut(averageCenter(pleftv, pleftv + ptopv - pbottomv, pbottomv,
						ptopv));
			} else if (prightv != null) {
				return singleCut(averageCenter(prightv - ptopv + pbottomv, prightv, pbottomv,
						ptopv));
			}

			return singleCut((ptopv + pbottomv) / 2);

		}
		if ((prightv != null) && (pbottomv != null)) {
			return singleCut((pbottomv + prightv) / 2);
		} else if ((ptopv != null) && (pleftv != null)) {
			return singleCut((ptopv + pleftv) / 2);
		}

		// uh-oh, all above conditions were false. Just split in the middle.
		if (transpose) {
			return singleCut(height / 2);
		}

		return singleCut(width / 2);
	}

	private static int[] findEmptyBand(boolean transpose, LoadedImage loaded, int height,
			int width, Point p1, Point p2, Point p3, Point p4) {
		if (transpose) {
			if ((p3 == null) && (p4 == null) && (p1 != null) && (p2 != null)) {
				int firstN = -1;
				int lastN = -1;
				// The search starts at 90 percent of half the distance between the marks and scans
				// downward, stopping at the first non-blank line after a blank run.
				for (int i = (int) ((height - 2 * p1.y) * 0.9 / 2); i >= 0; i--) {
					boolean isEmpty = isColumnBlank(loaded, width, i);
					if (isEmpty) {
						if (firstN == -1) {
							firstN = i;
						}
						lastN = i;
					} else if (lastN != -1) {
						break;
					}
				}
				if ((firstN != -1) && (lastN != -1)) {
					int middle = (firstN + lastN) / 2;
					// Math.max always moves the result to at least lastN + 30, which lies outside
					// the band that was found.
					middle = Math.max(middle, lastN + 30); // keep a margin of 30 to the band's end
					return new int[] { middle, 0 };
				}
				return new int[] { height / 2, 0 }; // otherwise, just cut in half ...

			}
			if ((p3 != null) && (p4 != null) && (p1 == null) && (p2 == null)) {
				int firstN = -1;
				int lastN = -1;
				// The scan starts from the same mirrored position and runs upward to the image
				// edge.
				for (int i = (int) ((height - 2 * (height - p3.y)) * 0.9 / 2); i < height; i++) {
					boolean isEmpty = isColumnBlank(loaded, width, i);
					if (isEmpty) {
						if (firstN == -1) {
							firstN = i;
						}
						lastN = i;
					} else if (lastN != -1) {
						break;
					}
				}
				if ((firstN != -1) && (lastN != -1)) {
					int middle = (firstN + lastN) / 2;
					middle = Math.max(middle, lastN - 30); // keep a margin of 30 to the band's end
					return new int[] { middle, 1 };
				}
				return new int[] { height / 2, 1 }; // otherwise, just cut in half ...

			}
		} else {
			if ((p1 != null) && (p3 != null) && (p2 == null) && (p4 == null)) {
				int firstN = -1;
				int lastN = -1;
				// This uses the 80 percent factor, unlike the 90 percent used in the rotated
				// branches.
				for (int i = (int) ((width - 2 * p1.x) * 0.8 / 2); i < width; i++) {
					boolean isEmpty = isRowBlank(loaded, height, i);
					if (isEmpty) {
						if (firstN == -1) {
							firstN = i;
						}
						lastN = i;
					} else if (lastN != -1) {
						break;
					}
				}
				if ((firstN != -1) && (lastN != -1)) {
					return new int[] { (firstN + lastN) / 2, 0 };

				}
				return new int[] { width / 2, 0 }; // otherwise, just cut in half ...

			}
			if ((p1 == null) && (p3 == null) && (p2 != null) && (p4 != null)) {
				int firstN = -1;
				int lastN = -1;
				for (int i = (int) ((width - 2 * (width - p2.x)) * 0.8 / 2); i < width; i++) {
					boolean isEmpty = isRowBlank(loaded, height, i);
					if (isEmpty) {
						if (firstN == -1) {
							firstN = i;
						}
						lastN = i;
					} else if (lastN != -1) {
						break;
					}
				}
				if ((firstN != -1) && (lastN != -1)) {
					return new int[] { (firstN + lastN) / 2, 1 };

				}
				return new int[] { width / 2, 1 }; // otherwise, just cut in half ...

			}
		}
		// Returns null for any mark layout other than two marks on one side, so the caller falls
		// back to the geometric rules.
		return null;
	}

	private static int[] singleCut(int intValue) {
		return new int[] { intValue, 2 };
	}

	/**
	 * The name is used as it stands; the loop tests every x of row i.
	 */
	private static boolean isColumnBlank(LoadedImage loaded, int width, int i) {
		for (int j = 0; j < width; j++) {
			if (loaded.isBlack(j, i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The name is used as it stands; the loop tests every y of column i.
	 */
	private static boolean isRowBlank(LoadedImage loaded, int height, int i) {
		for (int j = 0; j < height; j++) {
			if (loaded.isBlack(i, j)) {
				return false;
			}
		}
		return true;
	}

	private static int averageCenter(int pleftv, int prightv, int pbottomv, int ptopv)
			throws DataException {
		// compute average bottom, average top, and check if they are nearly the same.
		int lcenter = (pleftv + prightv) / 2;
		int tcenter = (pbottomv + ptopv) / 2;

		// The tolerance is the mark distance divided by 34.5; a distance of 690 allows a 20 pixel
		// gap between centres.
		float delta = Math.abs(pleftv - prightv) / 34.5f;

		if (Math.abs(lcenter - tcenter) > delta) {

			logger.log(Level.SEVERE, "Could not crop image. Image is rotated/distorted to much.");
			throw new DataException(
					"Datei konnte nicht verarbeitet werden, da sie zu stark gedreht/verzerrt ist.");
		}
		return (lcenter + tcenter) / 2;
	}

	@Override
	public String getStepName() {
		return "In der Mitte durchschneiden";
	}
}
