/*
 * Holds a rectangular window of a LoadedImage as one BitSet per row, where a set bit marks a black
 * pixel. The cropping constructor samples the source through isBlack, can trim the window to the
 * bounding box of its black pixels, and stores the black density. The second constructor copies
 * such an image with the pixels near a template's black pixels cleared. isBlack, the getters and
 * toString read only the stored rows, while write and read turn the rows into long arrays and back
 * for JSON.
 */
package de.talvano.zensus.paper.image;

import SourceFile.LoadedImage;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.JsonSerializable;
import com.esotericsoftware.jsonbeans.JsonValue;

import java.awt.Point;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class LoadedImageUsingBitSets extends LoadedImage implements JsonSerializable {

	private static final Logger logger = Logger.getLogger(LoadedImageUsingBitSets.class.getName());

	private int width, height;
	/**
	 * Row y is pixels.get(y), and bit x of that row is pixel (x, y).
	 */
	private ArrayList<BitSet> pixels;
	private double blackDensity;
	private Integer resolution;

	private int blackPixelCount;

	/**
	 * Leaves every field unset; read fills them when the object is built from JSON.
	 */
	private LoadedImageUsingBitSets(){}

	public LoadedImageUsingBitSets(LoadedImage image, int leftX, int topY, int width, int height, boolean optimizeWhiteSpace) {
		imageFile = image.imageFile;
		resolution = image.getResolution();

		if (width <= 0 || height <= 0)
			throw new IllegalArgumentException("width and height must be positive");

		ArrayList<BitSet> tmp = new ArrayList<BitSet>(height);
		this.blackPixelCount = 0;

		int minX = Integer.MAX_VALUE;
		int maxX = 0;
		int minY = Integer.MAX_VALUE;
		int maxY = 0;

		for (int y = 0; y<height; ++y) {
			BitSet line = new BitSet(width);
			tmp.add(line);
			for (int x = 0; x < width; ++x) {
				boolean black = image.isBlack(leftX + x, topY +y);
				line.set(x, black);
				if (black) {
					++this.blackPixelCount;
					if (optimizeWhiteSpace) {
						minX = Math.min(x, minX);
						minY = Math.min(y, minY);
						maxX = Math.max(x, maxX);
						maxY = Math.max(y, maxY);
					}
				}
			}
		}

		// A window without black pixels is kept whole: there is nothing to crop to.
		if (optimizeWhiteSpace && this.blackPixelCount > 0) {
			// Drops rows below maxY from the end, then rows above minY from the front; with height
			// 8, minY 1 and maxY 5 this removes rows 7 and 6, then row 0, leaving rows 1 to 5.
			for (int i = height - 1; i > maxY; --i) {
				tmp.remove(tmp.size()-1);
			}
			for (int i = 0; i < minY; ++i) {
				tmp.remove(0);
			}

			// Width and height equal the black span, so the 5 kept rows above get height 5. The
			// black count still covers the whole window.
			width = maxX - minX + 1;
			height = maxY - minY + 1;

			this.pixels = new ArrayList<BitSet>(height);

			for (BitSet bitSet : tmp) {
				BitSet b = new BitSet(width);
				pixels.add(b);

				for (int x = 0; x < width; ++x) {
					// Each kept row is shifted left by minX, so column 0 becomes the leftmost
					// black column.
					b.set(x, bitSet.get(minX + x));
				}
			}

		} else {
			this.pixels = tmp;
		}


		this.width = width;
		this.height = height;

		this.blackDensity = ((double)this.blackPixelCount) / (width * height);
	}

	public LoadedImageUsingBitSets(LoadedImageUsingBitSets original, LoadedImageUsingBitSets remove, Point point) {
		imageFile = original.imageFile;
		resolution = original.getResolution();

		width = original.getWidth();
		height = original.getHeight();

		pixels = new ArrayList<BitSet>(height);

		int leftBound = point.x;
		int rightBound = point.x+remove.getWidth();

		int upBound = point.y;
		int downBound = point.y + remove.getHeight();

		int cnt = 0;

		for (int y = 0; y<height; ++y) {
			BitSet line = new BitSet(width);
			pixels.add(line);
			boolean black;

			for (int x = 0; x<width; ++x) {
				black = original.isBlack(x, y);

				// A black pixel inside the remove image's placement, with both bounds included,
				// turns white when any black pixel of remove lies within two pixels of the
				// matching position; isBlack reads white outside remove, so probes past its edge
				// never match.
				if (black && x >= leftBound && x <= rightBound && y >= upBound && y <= downBound) {

					check:
					for (int yi = -2; yi < 3; ++yi) {
						for (int xi = -2; xi < 3; ++xi) {
							if (remove.isBlack(x-leftBound+yi, y-upBound+xi)) {
								black = false;
								break check;
							}
						}
					}
				}

				line.set(x, black);
				if (black) cnt++;
			}
		}

		this.blackDensity = ((double)cnt) / (width * height);
	}


	@Override
	public boolean isBlack(int x, int y) {
		// Coordinates outside the stored rows read as white instead of throwing.
		if (x < 0 || x>=width || y < 0 || y>=height)
			return false;
		return pixels.get(y).get(x);
	}

	@Override
	public double getBlackOrWhiteDensity() {
		return blackDensity;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}


	@Override
	@NotNull
	public Integer getResolution() {
		return resolution;
	}

	@Override
	public String toString() {

		// The four leading spaces line up with the "yy: " row prefix, and each pixel prints two
		// characters to match the two-digit column labels.
		StringBuilder s = new StringBuilder("\n    ");
		for (int x = 0; x < width; ++x) {

			if (x < 10)
				s.append("0");
			s.append(x);
		}

		s.append("\n");

		for (int y = 0; y < height; ++y) {
			if (y < 10)
				s.append("0");
			s.append(y).append(": ");
			for (int x = 0; x < width; ++x) {

				if (isBlack(x, y)) {
					s.append("XX");
				} else {
					s.append("  ");
				}
			}
			s.append("\n");

		}

		return s.toString();
	}


	@Override
	public void write(Json json) {
		json.writeField(this, "width");
		json.writeField(this, "height");

		ArrayList<long[]> pix = new ArrayList<long[]>(pixels.size());
		for (BitSet row : pixels) {
			// toLongArray drops trailing zero words, so an all-white row is stored as an empty
			// array and reads back as an empty BitSet whose bits are all false.
			pix.add(row.toLongArray());
		}

		json.writeValue("pixels", pix, ArrayList.class, long[].class);
		json.writeField(this, "resolution");

		json.writeField(this, "blackPixelCount");
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		ArrayList<long[]> pix = json.readValue("pixels", ArrayList.class, long[].class, jsonData);
		pixels = new ArrayList<BitSet>(pix.size());
		for (long[] longArray : pix) {
			pixels.add(BitSet.valueOf(longArray));
		}

		// The pixels entry is removed first so readFields maps only the plain fields; blackDensity
		// is not stored and is recomputed from the count and size.
		jsonData.remove("pixels");
		json.readFields(this, jsonData);
		this.blackDensity = ((double)this.blackPixelCount) / (width * height);
	}
}
