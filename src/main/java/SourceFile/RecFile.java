package SourceFile;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.JsonException;
import com.esotericsoftware.jsonbeans.JsonSerializer;
import com.esotericsoftware.jsonbeans.OutputType;
import com.google.common.base.Joiner;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.OneDReader;

import de.talvano.common.Stuff;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.BarcodeType;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.DoublePoint;
import de.talvano.zensus.paper.DoubleRectangle;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoState;
import de.talvano.zensus.paper.RecognizedData;
import de.talvano.zensus.paper.decider.EmptyImageException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFImageReadParam;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

import libsvm.svm;
import libsvm.svm_model;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility-Klasse fuer den Umgang mit Recognition-Dateien.
 */
public class RecFile
{
	private static final Logger logger = Logger.getLogger(RecFile.class.getName());

	private static final JsonSerializer<BarcodeType> barcodeTypeSerializer = new BarcodeTypeSerializer();

	/** Formatiert auf 4 Nachkommastellen */
	public static DecimalFormat decimalFormat = new DecimalFormat("0.0000");
	private static boolean initialized = false;

	/**
	 * Names starting with a dot are rejected before the pattern is tried, so hidden files such as
	 * "._scan.tif" never pass even with a matching extension.
	 */
	private static final Pattern imagePattern = Pattern.compile("(?i).*\\.(tif|tiff|image|jpg|jpeg|pdf)$");
	private static final Pattern pdfPattern = Pattern.compile("(?i).*\\.pdf$");

	public static final FilenameFilter imageFileFilter = (File file, String s) -> {
		if (s.startsWith("."))
			return false;
		return imagePattern.matcher(s).matches();
	};

	public static final FilenameFilter pdfFileFilter = (File file, String s) -> {
		if (s.startsWith("."))
			return false;
		return pdfPattern.matcher(s).matches();
	};

	/** {@link #pdfFileFilter} as a FileFilter, for {@code Stuff.countFiles}. */
	public static final FileFilter PDF_FILE_FILTER = file -> pdfFileFilter.accept(file.getParentFile(), file.getName());


	/**
	 * The name is lowercased first, so ".TIF" and ".Tiff" are accepted as well.
	 */
	public static final FilenameFilter tiffFileFilter = (file, s) -> {
		s = Messages.toLowerCaseLocale(s);

		if (s.startsWith(".")) {
			return false;
		}
		return s.endsWith(".tif") || s.endsWith(".tiff") || s.endsWith(".image");
	};

	public static final FilenameFilter jpegFileFilter = (file, s) -> {
		s = Messages.toLowerCaseLocale(s);

		if (s.startsWith(".")) {
			return false;
		}
		return s.endsWith(".jpg") || s.endsWith(".jpeg");
	};


	/** filefilter fuer rec-files */
	public static final FilenameFilter recFileFilter = (file, s) -> {
		s = Messages.toLowerCaseLocale(s);

		if (s.startsWith(".")) {
			return false;
		}
		return s.endsWith(".rec");
	};

	/**
	 * Unlike pdfFileFilter, this filter does not reject names that start with a dot.
	 */
	public final static FilenameFilter pdfSuffixFilter = (file, s) -> Messages.toLowerCaseLocale(s).endsWith(".pdf");

	public final static FilenameFilter xmlFilter = (file, s) -> Messages.toLowerCaseLocale(s).endsWith(".xml");

	public final static FilenameFilter pngFilter = (file, s) -> {
		s = Messages.toLowerCaseLocale(s);

		if (s.startsWith(".")) {
			return false;
		}
		// Names ending in ".large.png" are excluded here so that they are only picked up by
		// largePngFilter.
		return s.endsWith(".png") && !s.endsWith(".large.png");
	};

	public final static FilenameFilter largePngFilter = (file, s) -> {
		s = Messages.toLowerCaseLocale(s);

		if (s.startsWith(".")) {
			return false;
		}
		return s.endsWith(".large.png");
	};

	/**
	 * Prueft, ob ein Bild in irgendeinem Status des recoData-Ordners vorliegt.
	 */
	public static boolean hasAnyStateFile(File imgFile) {
		RecoData recoData = Application.getRecoData();
		String baseImageName = FileChooserField.getNameWithoutExtension(imgFile);
		// The trailing dot keeps image "a" from matching "ab.rec"; only "a.rec" or
		// "a.<something>.rec" count.
		String prefix = baseImageName + ".";
		if (hasFileWithPrefix(prefix, recoData.getDir(ProcessingStage.CALIBRATION))) {
			return true;
		}
		if (hasFileWithPrefix(prefix, recoData.getDir(ProcessingStage.ANALYSED))) {
			return true;
		}
		if (hasFileWithPrefix(prefix, recoData.getDir(ProcessingStage.PARKED))) {
			return true;
		}
		if (hasFileWithPrefix(prefix, recoData.getDir(ProcessingStage.DIGIT_VERIFICATION))) {
			return true;
		}
		if (hasFileWithPrefix(prefix, recoData.getDir(ProcessingStage.CHAR_VERIFICATION))) {
			return true;
		}
		if (hasFileWithPrefix(prefix, recoData.getDir(ProcessingStage.CROSSES_VERIFICATION))) {
			return true;
		}
		if (hasFileWithPrefix(prefix, recoData.getDir(ProcessingStage.CALIBRATION))) {
			return true;
		}
		if (hasFileWithPrefix(prefix, recoData.getDir(ProcessingStage.IGNORED))) {
			return true;
		}
		if (hasFileWithPrefix(prefix, recoData.getDir(ProcessingStage.ID_INVALID))) {
			return true;
		}
		if (hasFileWithPrefix(prefix, recoData.getDir(ProcessingStage.UPLOADED))) {
			return true;
		}
		if (hasFileWithPrefix(prefix, recoData.getDir(ProcessingStage.READY_FOR_UPLOAD))) {
			return true;
		}
		return false;
	}

	/**
	 * A null directory counts as having no match. A failed listing also counts as having no match,
	 * because listFiles then returns null.
	 */
	public static boolean hasFileWithPrefix(String namePrefix, File recoDataDir) {
		if (recoDataDir == null) {
			return false;
		}
		File[] files = recoDataDir.listFiles((dir, name) -> {
			return name.startsWith(namePrefix) && recFileFilter.accept(dir, name);
		});
		return files != null && files.length > 0;
	}

	/**
	 * Speichert die erkannte Seite als .rec-Datei. Existiert zum Bild noch keine
	 * rec-Datei, wird sie im Ordner des Status der Seite angelegt.
	 * 
	 * @param recognizedData
	 *            die erkannte Seite
	 * @param mainImageFile
	 *            das Bild, dessen Name ohne Endung den Dateinamen bestimmt
	 * @param dlg
	 *            erhaelt die Fortschrittsmeldung
	 * @param percent
	 *            Fortschritt in Prozent
	 * @param overviewStringFile
	 *            Text fuer die Fortschrittsmeldung
	 * @return die geschriebene rec-Datei
	 */
	public static File writeRecoResult(AbstractRecognizedPage recognizedData, File mainImageFile, ActionTask dlg,
			int percent, String overviewStringFile) throws IOException {
		logger.log(Level.FINE, "Writing out page:" + recognizedData.getPage() + " | ID:" + recognizedData.getId());
		RecoData recoData = Application.getRecoData();
		String rootName = FileChooserField.getNameWithoutExtension(mainImageFile);
		// An existing rec file for this image is reused in place, even if the page's current state
		// would point to another directory. A new file is only placed by state when none exists
		// yet.
		File recFile = recoData.findRecByName(rootName);
		if (recFile == null) {
			ProcessingStage dirTokens = RecoData.stateOf(recognizedData);
			File targetDir = recoData.getDir(dirTokens);
			recFile = new File(targetDir, rootName + ".rec");
		}

		dlg.fireProgress(percent, overviewStringFile, Messages.getString("reco.pr.writing.results"));

		writeRecoPage(recFile, recognizedData);
		return recFile;
	}

	/**
	 * The page is written as gzip-compressed JSON in UTF-8. readRecoPage relies on the gzip header
	 * to tell this format from the older serialized one.
	 */
	public static void writeRecoPage(File recFile, AbstractRecognizedPage recognizedData) throws IOException {
		// serialize my RecognizedPage
		Json json = new Json(OutputType.javascript);
		try (GZIPOutputStream gout = new GZIPOutputStream(new FileOutputStream(recFile));
				OutputStreamWriter writer = new OutputStreamWriter(gout, StandardCharsets.UTF_8);) {
			json.toJson(recognizedData, AbstractRecognizedPage.class, writer);
		}
	}

	/**
	 * Returns null when the file is null or unreadable. Any returned page has had
	 * ensureValuesNotNull applied.
	 */
	public static AbstractRecognizedPage readRecoPage(File rec) throws IOException, ClassNotFoundException {
		if (rec == null || !rec.canRead()) {
			return null;
		}
		AbstractRecognizedPage page = null;
		// first try new format:
		try (GZIPInputStream gin = new GZIPInputStream(new FileInputStream(rec));) {
			Json json = new Json(OutputType.javascript);
			// This serializer is registered only for reading, so BarcodeType values are parsed by
			// it. writeRecoPage does not register it.
			json.setSerializer(BarcodeType.class, barcodeTypeSerializer);
			Object parsed = json.fromJson(AbstractRecognizedPage.class, gin);
			if (parsed != null) {
				page = (AbstractRecognizedPage) parsed;
			}
		} catch (AbstractRecognizedPage.VersionException | JsonException | ClassCastException e) {
			// loading exception: File is incompatible
			logger.log(Level.SEVERE, "While loading " + rec, e);
			// These exceptions mean the file is gzip but does not hold a compatible page. They are
			// passed on and do not lead to the old-format attempt.
			throw e;
		} catch (ZipException e) {
			// assume it is old format:
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(rec))) {
				// Only the listed package trees may be deserialized. Any other class is rejected
				// by the final "!*", which also holds for nested objects.
				in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;javax.**;de.blubbsoft.**;"
						+ RecFile.class.getPackageName() + ".*;!*"));
				logger.log(Level.INFO, "could not parse file into json, trying with object input stream");
				Object parsed = in.readObject();
				if (parsed instanceof RecognizedData) {
					// Objects of the old RecognizedData type are converted. Any other top-level
					// type leaves page null, so null is returned.
					page = RecoPageData.buildFromOldRecoData((RecognizedData) parsed);
				} else if (parsed instanceof AbstractRecognizedPage) {
					page = (AbstractRecognizedPage) parsed;
				}
			} catch (ClassNotFoundException e2) {
				// Version mismatch!
				logger.log(Level.SEVERE, "loading " + rec + " " + e.getMessage());
				throw sneakyThrow(e2);
			} catch (IOException e2) {
				// report the original zip exception
				logger.log(Level.SEVERE, "loading " + rec, e);
				// If the old format cannot be read either, the original ZipException is thrown
				// rather than the second failure.
				throw sneakyThrow(e);
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
		if (page != null) {
			page.ensureValuesNotNull();
		}
		return page;
	}

	/**
	 * The JDK TIFF reader is tried first. The twelvemonkeys reader is used only if the JDK reader
	 * is missing or fails. Rotation from the scan metadata is applied only on the twelvemonkeys
	 * path.
	 */
	public static BufferedImage readPageImage(final File imageFile) throws IOException {
		BufferedImage result = null;
		ImageReader twelveMonkeysReader = null;
		ImageReader tiffReader = null;
		try (ImageInputStream iis = ImageIO.createImageInputStream(imageFile)) {
			if (iis == null) {
				throw new IOException("Konnte Datei nicht laden: " + imageFile);
			}
			Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
			while (readers.hasNext()) {
				ImageReader reader = readers.next();
				String readerName = reader.getClass().getPackage().getName();
				if (readerName.startsWith("com.sun.imageio.plugins.tiff")) {
					tiffReader = reader;
				} else if (readerName.startsWith("com.twelvemonkeys")) {
					twelveMonkeysReader = reader;
				}
				// The loop stops as soon as one reader of each kind has been found. Other readers
				// are ignored.
				if (tiffReader != null && twelveMonkeysReader != null) {
					break;
				}
			}
			if (tiffReader == null && twelveMonkeysReader == null) {
				throw new IOException("Konnte Datei nicht laden: " + imageFile);
			}
			Exception e = null;
			if (tiffReader != null) {
				tiffReader.setInput(iis);
				TIFFImageReadParam param = new TIFFImageReadParam();
				try {
					result = tiffReader.read(0, param);
				} catch (Exception e2) {
					// stashing this away, maybe twelvemonkeys can still read
					e = e2;
				}
			}
			// If the JDK reader failed and there is no twelvemonkeys reader, its stashed exception
			// is wrapped. If neither reader produced an image and there was no exception, a
			// generic error is thrown instead.
			if (result == null) {
				if (twelveMonkeysReader == null) {
					if (e != null) {
						logger.log(Level.SEVERE, "Could not read using twelvemonkeys", e);
						throw new IOException(e);
					}
					throw new IOException("Error reading image");
				}
			} else {
				return result;
			}
			// try with twelvemonkeys
			try (ImageInputStream iis2 = ImageIO.createImageInputStream(imageFile)) {
				twelveMonkeysReader.setInput(iis2);
				TIFFImageReadParam param = new TIFFImageReadParam();
				result = twelveMonkeysReader.read(0, param);
			} catch (IOException ex) {
				logger.log(Level.SEVERE, "", ex);
				throw ex;
			}
			// handle rotation if inside metadata:
			if (result != null) {
				ImageInfo metadata = ImageInfoSource.create(imageFile, true, false).getInfo();
				// isRotated may return null, which counts as not rotated. A rotation by PI around
				// the center turns the page upside down without changing its size.
				if (metadata != null && metadata.isRotated() == Boolean.TRUE) {
					AffineTransform tx = new AffineTransform();
					tx.rotate(Math.PI, result.getWidth() / 2d, result.getHeight() / 2d);
					AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR);
					result = op.filter(result, null);
				}
			}
			return result;
		} finally {
			// Both readers are disposed even when a read throws, which releases the native
			// resources they hold.
			if (tiffReader != null) {
				tiffReader.dispose();
			}
			if (twelveMonkeysReader != null) {
				twelveMonkeysReader.dispose();
			}
		}
	}

	/**
	 * The reader is picked from the file extension, so a file whose extension has no registered
	 * reader fails. That failure is reported as the wrapped "konnte nicht gelesen werden"
	 * IOException.
	 */
	public static RenderedImage readTiffImage(File tiffFile) throws IOException {
		try (FileImageInputStream image = new FileImageInputStream(tiffFile)) {
			final String formatName = FileNameParts.getFileExtension(tiffFile);
			ImageReader reader = ImageIO.getImageReadersByFormatName(formatName).next();
			reader.setInput(image);
			int n = reader.getNumImages(true);
			if (n > 1) {
				// several pages in one file are rejected
				throw new IOException(
						"Multipage-TIFF-Dateien werden nicht unterstützt.\nStellen Sie den Scanner so ein, dass pro Seite eine TIFF-Datei erzeugt wird.");
			}
			return reader.read(0);
		} catch (IOException e) {
			// IOExceptions pass through unchanged, including the multipage rejection. Every other
			// Throwable, including Errors, is wrapped.
			throw e;
		} catch (Throwable t) {
			throw new IOException("Die Datei " + tiffFile + " konnte nicht gelesen werden.", t);
		}
	}

	/**
	 * Pixels are only counted if they belong to a blob with more than 30 pixels, as found by
	 * CornerFinder in the bounding box, and lie inside the area polygon.
	 */
	private static int countSpecklePixels(int left, int right, int top, int bottom, LoadedImage img, Polygon area) {
		int pixCount = 0;
		int w = right - left;
		int h = bottom - top;
		Rectangle polyArea = new Rectangle(left, top, w, h);
		Grid2 partitions = CornerFinder.buildRegionMap(polyArea, img, false, null);
		Map<UnionNode, PointCluster> allSizes = CornerFinder.collectBlobStats(partitions, polyArea);
		Map<UnionNode, Boolean> isSpeckle = new HashMap<>();
		double speckThreshold = 30;
		int maxSize = 0;
		for (Map.Entry<UnionNode, PointCluster> entry : allSizes.entrySet()) {
			// The value is true for blobs whose count exceeds the threshold. The counting loop
			// below relies on this flag.
			isSpeckle.put(entry.getKey(), entry.getValue().getCount() > speckThreshold);
			if (logger.isLoggable(Level.FINE)) {
				// Just for Debug-Output:
				maxSize = Math.max(maxSize, entry.getValue().getCount());
			}
		}
		logger.log(Level.FINE, "speckle-Threshold: " + speckThreshold + "; Maxsize: " + maxSize + "; size: " + w + " x "
				+ h);
		// count:

		for (int k = 0; k < partitions.getRowCount(); k++) {
			for (int j = 0; j < partitions.getColumnCount(); j++) {
				UnionNode leaf = partitions.getCell(k, j);
				if (leaf == null) {
					continue;
				}
				// A cell with no entry in the map is treated like a cell that is not flagged.
				if (!isSpeckle.containsKey(leaf) || !isSpeckle.get(leaf)) {
					continue;
				}
				// only count pixels inside the polygon
				if (area.contains(k + left, j + top)) {
					pixCount++;
				}

			}
		}

		return pixCount;
	}

	/**
	 * Zaehlt Pixel innerhalb des Polygons
	 * 
	 * @param left
	 *            linker Rand, vorher transformiert
	 * @param right
	 *            rechter Rand, vorher transformiert
	 * @param top
	 *            oberer Rand, vorher transformiert
	 * @param bottom
	 *            unterer Rand, vorher transformiert
	 * @param img
	 *            das Bild
	 * @param area
	 *            Polygon, vorher transfomiert. Dieses wird gezaehlt.
	 * @return Anzahl der gezaehlten Pixel
	 */
	public static int countBlackPixelsInPolygon(int left, int right, int top, int bottom, LoadedImage img, Polygon area,
			boolean blackSpeckleOnly) {
		if (blackSpeckleOnly) {
			return countSpecklePixels(left, right, top, bottom, img, area);
		}
		int count = 0;

		// Both right and bottom are inclusive, so a 0..9 range scans 10 columns.
		for (int x = left; x <= right; x++) {
			for (int y = top; y <= bottom; y++) {
				if (!area.contains(x, y)) {
					// outside, don't count
					continue;
				}
				if (img.isBlack(x, y)) {
					count++;
				}
			}
		}

		return count;
	}

	public static double blackRatioOfPoints(Point[] points, LoadedImage img) {
		return blackRatioInRect(boundingRect(points, img), img);
	}

	public static double blackRatioInRect(Rectangle r, LoadedImage img) {
		int blackCount = 0;
		for (int x = 0; x < r.width; x++) {
			for (int y = 0; y < r.height; y++) {
				if (img.isBlack(x + r.x, y + r.y)) {
					blackCount++;
				}
			}
		}

		// An empty rectangle (width or height 0) gives 0 / 0.0, which is NaN.
		return blackCount / ((double) r.width * r.height);
	}

	/**
	 * Each bound is clamped into the image, 0..width-1 and 0..height-1. Width is right-left, so
	 * points spanning x 10..20 give width 10. An empty array leaves the sentinels, which are then
	 * clamped to the image edges.
	 */
	public static Rectangle boundingRect(Point[] points, LoadedImage img) {
		int right = Integer.MIN_VALUE;
		int left = Integer.MAX_VALUE;
		int top = Integer.MAX_VALUE;
		int bottom = Integer.MIN_VALUE;

		for (Point p : points) {
			if (p.x > right) {
				right = p.x;
			}
			if (p.x < left) {
				left = p.x;
			}
			if (p.y > bottom) {
				bottom = p.y;
			}
			if (p.y < top) {
				top = p.y;
			}
		}

		right = Math.min(right, img.getWidth() - 1);
		left = Math.min(left, img.getWidth() - 1);
		bottom = Math.min(bottom, img.getHeight() - 1);
		top = Math.min(top, img.getHeight() - 1);

		right = Math.max(right, 0);
		left = Math.max(left, 0);
		top = Math.max(top, 0);
		bottom = Math.max(bottom, 0);

		return new Rectangle(left, top, right - left, bottom - top);

	}

	/**
	 * Prueft, ob diese Frage mit dieser Methode erkannt werden darf oder nicht.
	 */
	public static boolean isRecognizable(RecoQuestionData data) {
		// In the special edition, the ids "-4", "-3" and "-2" and free-text questions are
		// excluded, and everything else is allowed. Otherwise only single or multi selection
		// questions qualify, and only if their Frage has multi-select.
		if (Initializer.isSpecialEdition()) {
			String qid = data.getId();
			if ("-4".equals(qid)) {
				return false;
			}
			if ("-3".equals(qid)) {
				return false;
			}
			if ("-2".equals(qid)) {
				return false;
			}
			if (data.getType() == QuestionType.FREETEXT_QUESTION) {
				return false;
			}
			return true;
		}

		// Frage ist selektierbar?
		return (data.getType() == QuestionType.MULTI_SEL_QUESTION || data.getType() == QuestionType.SINGLE_SEL_QUESTION)
				&& Frage.byId(data.getQuestionId()).hasMultiSelect();

	}

	/**
	 * Begrenzt val auf den Bereich von min bis max.
	 */
	public static int clamp(int val, int min, int max) {
		if (val < min) {
			return min;
		}
		if (val > max) {
			return max;
		}
		return val;
	}

	/** zwischengespeichertes SVM-Modell */
	private static svm_model svmModel;

	/**
	 * The model is loaded once and cached. The resource is copied to a temp file because
	 * svm_load_model takes a path. If loading fails, null is returned and the next call tries
	 * again.
	 */
	public static svm_model getSvmModel() {
		if (svmModel == null) {
			File tempFile = null;
			try {
				tempFile = TempFiles.createTempFile("examplesoft-svm", ".txt");
				try (InputStream reader = Stuff.class.getResourceAsStream("svm.model");
						FileOutputStream oout = new FileOutputStream(tempFile)) {
					IOUtils.copy(reader, oout);
				}
				svmModel = svm.svm_load_model(tempFile.getAbsolutePath());
			} catch (IOException | NumberFormatException e) {
				logger.log(Level.SEVERE, "could not create svm model", e);
			} finally {
				if (tempFile != null) {
					tempFile.delete();
				}
			}
		}
		return svmModel;
	}

	/**
	 * Liefert die Größe von "1 cm" im transformierten Bild
	 */
	public static double measureOneCm(PageTransform pageTransformation) {
		// The distance between the transformed points (0,0) and (0,1) is the image size of one
		// unit of the page coordinate space, which the method name takes to be 1 cm.
		Point zeroPoint = new Point();
		Point testPoint = new Point();
		pageTransformation.transform(0, 0, zeroPoint);
		pageTransformation.transform(0, 1, testPoint);

		double oneCmInImage = zeroPoint.distance(testPoint);
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE,
					"oneCmInImage = " + oneCmInImage + "; zero = " + zeroPoint + "; tester = " + testPoint);
		}
		return oneCmInImage;
	}

	/**
	 * The margins are capped at 0.10 horizontally and 0.09 vertically. Example: w=1, h=1 gives
	 * deltaX=0.08 and deltaY=0.07, so the result is (x+0.08, y+0.14, 0.84, 0.72). The top margin
	 * is twice deltaY, and the height loses four times deltaY.
	 */
	public static DoubleRectangle shrinkRectangle(DoubleRectangle r) {
		if (r == null) {
			return null;
		}
		double deltaY = Math.min(0.09, 0.07 * r.h);
		double deltaX = Math.min(0.10, 0.08 * r.w);
		return new DoubleRectangle(r.x + deltaX, r.y + 2 * deltaY, r.w - deltaX * 2, r.h - deltaY * 4);
	}

	/**
	 * Schneidet das Barcode-Feld aus und versucht, es mittels ZXING zu lesen. Der
	 * gelesene Text wird als Ergebnis gesetzt.
	 * 
	 * @param question
	 * @param sourceImage
	 * @param originalRectangle
	 *            Koordinaten sind im ORIGINALEN Raum, noch nicht transformiert!
	 * @param transformation
	 * @param transformedRectangle
	 *            Rechteck: eine Facette, transformierte Koordinaten. Diese werden
	 *            ueberschrieben!
	 */
	public static void decodeBarcode(RecoQuestionData question, LoadedImage sourceImage,
			DoubleRectangle originalRectangle, PageTransform transformation, Point[] transformedRectangle) {
		// These references point to the same Point objects in the array. transformRect writes into
		// them, so tl..bl already hold the transformed corners when the polygon is built.
		Point tl = transformedRectangle[0];
		Point tr = transformedRectangle[1];
		Point br = transformedRectangle[2];
		Point bl = transformedRectangle[3];

		// Transformierte Koordinaten erhalten:
		transformation.transformRect(originalRectangle, transformedRectangle);
		Polygon carvedArea = new Polygon();
		carvedArea.addPoint(tl.x, tl.y);
		carvedArea.addPoint(tr.x, tr.y);
		carvedArea.addPoint(br.x, br.y);
		carvedArea.addPoint(bl.x, bl.y);
		try {
			BufferedImage bcImage = RecFile.cropBarcodeImage(sourceImage, transformation, transformedRectangle,
					originalRectangle);
			// If the crop finds no black pixel, bcImage is null, the override value becomes null
			// and the answer is still marked.
			String result = null;
			if (bcImage != null) {
				transformation.transformRect(originalRectangle, transformedRectangle);
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(bcImage)));

				Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(3);
				hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
				OneDReader reader = question.getBarcodeType().getReader();

				if (logger.isLoggable(Level.FINE)) {
					int bcWidth = (int) originalRectangle.getWidth();
					int bcHeight = (int) originalRectangle.getHeight();
					BufferedImage bi2 = new BufferedImage(bcWidth + 1, bcHeight + 1, BufferedImage.TYPE_INT_RGB);
					Graphics g2 = bi2.getGraphics();
					for (int y = 0; y < bcHeight; y++) {
						for (int x = 0; x < bcWidth; x++) {
							if (sourceImage.isBlack(x, y)) {
								g2.setColor(Color.BLACK);
							} else {
								g2.setColor(Color.WHITE);
							}
							g2.drawLine(x, y, x, y);
						}
					}
					try {
						File foo = TempFiles.createTempFile("barcode", "png");
						ImageIO.write(bi2, "png", foo);
						logger.log(Level.FINE, "Wrote barcode image to " + foo.getAbsolutePath());
					} catch (IOException e) {
						// do nothing
					}
				}
				Result htmlResult = reader.decode(bitmap, hints);
				result = htmlResult.getText();

			}
			question.setOverrideValue(result);
			question.getAnswer(0).setRecognizedTextFieldState(RecoState.MARKED);
		} catch (ReaderException e) {
			logger.log(Level.SEVERE, "reading barcode", e);
			question.setOverrideValue("");
		}
	}

	/**
	 * Schneidet eine Barcode-Facette raus. Ergebnis ist ein Bild des BC-
	 * Bereichs. Default fuer bildtyp ist TYPE_INT_ARGB.
	 * 
	 * @param sourceImage
	 *            das Original-Bild. Bild wird teilweise kopiert.
	 * @param pageTransform
	 *            wirft originalen Koordinatenraum auf den neuen um.
	 * @param transfrormedCorners
	 *            Koordinatenraum, gedrehte Checkbox. Zwischenspeicherliste. Diese
	 *            wird auch veraendert. Das muss ein array mit 4 Punkten sein, der
	 *            Inhalt wird ignoriert. Nur die Laenge ist wichtig.
	 * @param originalQuestionRectangle
	 *            Koordinatenraum, faktisch jedoch ungedreht! Soll die linke obere
	 *            Ecke der Facette sein.
	 * @return Entweder das Bild des Bcrecks oder null, wenn nirgendwo ein Pixel
	 *         gefunden wurde.
	 */
	public static BufferedImage cropBarcodeImage(LoadedImage sourceImage, PageTransform pageTransform,
			Point[] transfrormedCorners, DoubleRectangle originalQuestionRectangle) {
		return cropBarcodeImage(sourceImage, pageTransform, transfrormedCorners, originalQuestionRectangle,
				BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * The corners are only recomputed when both the transform and the rectangle are given.
	 * Otherwise the caller's array contents are used as they are.
	 */
	public static BufferedImage cropBarcodeImage(LoadedImage sourceImage, PageTransform pageTransform,
			Point[] transfrormedCorners, DoubleRectangle originalQuestionRectangle, int imageType) {
		if (pageTransform != null && originalQuestionRectangle != null) {
			pageTransform.transformRect(originalQuestionRectangle, transfrormedCorners);
		}
		DoublePoint p1 = new DoublePoint(transfrormedCorners[0].x, transfrormedCorners[0].y); // top-left
		DoublePoint p2 = new DoublePoint(transfrormedCorners[1].x, transfrormedCorners[1].y); // top-right
		DoublePoint p3 = new DoublePoint(transfrormedCorners[2].x, transfrormedCorners[2].y); // bottom-right
		DoublePoint p4 = new DoublePoint(transfrormedCorners[3].x, transfrormedCorners[3].y); // bottom-left
		int leftEdge = AnnotatedPageView.minXOf(p4.toAwtPoint(), p3.toAwtPoint(), p1.toAwtPoint(), p2.toAwtPoint());
		int topEdge = AnnotatedPageView.minYOf(p4.toAwtPoint(), p3.toAwtPoint(), p1.toAwtPoint(), p2.toAwtPoint());
		int rightEdge = AnnotatedPageView.maxXOf(p4.toAwtPoint(), p3.toAwtPoint(), p1.toAwtPoint(), p2.toAwtPoint());
		int bottomEdge = AnnotatedPageView.maxYOf(p4.toAwtPoint(), p3.toAwtPoint(), p1.toAwtPoint(), p2.toAwtPoint());
		int w = rightEdge - leftEdge;
		int h = bottomEdge - topEdge;
		if (w <= 0 || h <= 0) {
			return null;
		}
		// we allow for 10% into "wrong" direction:
		int leftDelta = -1 * Math.min((int) (w * 0.10f), leftEdge);
		int rightDelta = w + Math.min((int) (w * 0.10f), sourceImage.getWidth() - rightEdge);
		int topDelta = -1 * Math.min((int) (h * 0.10f), topEdge);
		int bottomDelta = h + Math.min((int) (h * 0.10f), sourceImage.getHeight() - bottomEdge);

		// see if we can find a black pixel inside
		int blackLeft = rightDelta;
		int blackRight = leftDelta;
		int blackBottom = topDelta;
		int blackTop = bottomDelta;
		boolean foundBlackPixel = false;
		for (int x = leftDelta; x < rightDelta; x++) {
			for (int y = topDelta; y < bottomDelta; y++) {
				if (sourceImage.isBlack(x + leftEdge, y + topEdge)) {
					foundBlackPixel = true;
					blackLeft = Math.min(x, blackLeft);
					blackRight = Math.max(x, blackRight);
					blackTop = Math.min(y, blackTop);
					blackBottom = Math.max(y, blackBottom);
				}
			}
		}
		// wir starten einen pixel links und oben
		blackLeft--;
		blackTop--;
		// und enden einen pixel weiter rechts und unten
		blackRight++;
		blackBottom++;

		if (!foundBlackPixel) {
			return null;
		}
		// blackLeft and blackTop are offsets from the original edges. The right and bottom offsets
		// are measured from leftEdge and topEdge, so w and h are subtracted to apply them to the
		// right and bottom edges.
		leftEdge = leftEdge + blackLeft;
		rightEdge = rightEdge + blackRight - w;
		topEdge = topEdge + blackTop;
		bottomEdge = bottomEdge + blackBottom - h;
		w = rightEdge - leftEdge;
		h = bottomEdge - topEdge;
		// The output is white except for the black pixels copied from the source. Colors of the
		// source are not kept.
		BufferedImage out = new BufferedImage(w, h, imageType);
		Graphics2D g2 = out.createGraphics();
		try {
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, w, h);
			for (int x = 0; x < w; x++) {
				for (int y = 0; y < h; y++) {
					if (sourceImage.isBlack(x + leftEdge, y + topEdge)) {
						g2.setColor(Color.BLACK);
						g2.drawLine(x, y, x, y);
					}
				}
			}
		} finally {
			g2.dispose();
		}

		// test, out schreiben in pngDir
		if (logger.isLoggable(Level.FINE)) {
			try {
				File foo = new File(Application.getRecoData().getPngDir(), "debugBarcode" + RandomUtil.randomBelow(Integer.MAX_VALUE) + ".png");
				Stuff.writeImage(out, "png", foo);
				logger.log(Level.INFO, "debug file written to: " + foo.getAbsolutePath());
			} catch (IOException e) {
				logger.log(Level.SEVERE, "", e);
			}
		}
		return out;
	}

	/**
	 * Feststellen, ob wir die Daten gruppieren koennen.
	 * 
	 * @param recognizedData
	 * @return false ohne Pro-Version, ohne Barcode oder bei einem Teilnehmertyp
	 *         ohne Gruppen
	 * @throws ImportException
	 *             wenn keine Fragebogenbeschreibung zur Bogen-ID existiert
	 */
	public static boolean hasGroupSupport(@NotNull AbstractRecognizedPage recognizedData) throws ImportException {
		// This check must come first. Without the Pro edition, the barcode and evaluation lookups
		// never run, so no ImportException can arise.
		if (!Initializer.isQuestorPro()) {
			return false;
		}
		// kein barcode auf dem formular? Dann koennen wir keine gruppendaten uebertragen
		if (recognizedData.getBarcode128() == null) {
			return false;
		}
		Evaluation formularbeschreibung = getEvaluationFor(recognizedData);
		if (formularbeschreibung == null) {
			throw new ImportException(
					"Fragebogenbeschreibung existiert nicht (mehr) für die Bogen-ID: " + recognizedData.getId());
		}
		final ParticipantType participantType = formularbeschreibung.getParticipantType();
		// Anonymous groups are excluded even if their type reports group support.
		return participantType != ParticipantType.ANONYMOUS_GROUPS && participantType.supportsGroups();
	}

	/**
	 * @param recognizedData
	 * @return null, wenn keine beschreibung vorhanden
	 */
	@Nullable
	public static Evaluation getEvaluationFor(AbstractRecognizedPage recognizedData) {
		if (recognizedData == null) {
			return null;
		}
		// getId() returns a String here and is parsed as an Integer. A non-numeric id throws
		// NumberFormatException.
		if (AnswerDao.loadFromDB2(Integer.valueOf(recognizedData.getId())).getId() == null) {
			return null;
		}
		return Application.getDatabase();
	}


	/**
	 * Groups the provided pairs of files by course and pseudonym into a {@link WarningReport}.
	 * Complete sets are added as unpaired entries, sets with missing pages as warnings.
	 *
	 * @param recFiles pairs, that represent the rec-files to group
	 * @return a new {@link WarningReport}
	 * @throws ImportException if a pseudonym was not recognized or a page occurs twice
	 */
	public static WarningReport groupPages(final List<ImgRecPair> recFiles) {

		// Pages are keyed by course and participant together, so the same pseudonym in two courses
		// forms two separate sets.
		final Map<Pair<Course, Participant>, PageFileSet> output = new HashMap<>();

		for (final ImgRecPair recFile : recFiles) {
			AbstractRecognizedPage rjpage = loadPageChecked(recFile.getRecFile(), recFile.getImageFile());
			ensureRecoDataExists(rjpage.getId(), recFile.getImageFile());
			final Course course = AnswerDao.loadFromDB2(Integer.valueOf(rjpage.getId())).getCourse();
			final int totalPages = rjpage.getTotalPages();
			int pageNumber = rjpage.getPage();
			final Participant splitPart = rjpage.getQuestorParticipant();
			if (splitPart == null) {
				throw sneakyThrow(new ImportException("Nicht erkanntes Pseudonym auf Seite " + pageNumber + " für " + recFile.getImageFile().getName()));
			}
			final var key = Pair.of(course, splitPart);
			PageFileSet fileSet = output.get(key);
			if (fileSet == null) {
				// The set's page count comes from the first page seen for the key. Later pages are
				// checked against it by addPage.
				fileSet = new PageFileSet(totalPages, getEvaluationFor(rjpage));
				output.put(key, fileSet);
			}
			if (!fileSet.addPage(pageNumber, recFile)) {
				throw sneakyThrow(new ImportException("Doppelte Seite " + pageNumber + " für Pseudonym \""
						+ splitPart.getPseudonym() + "\" (" + recFile.getImageFile().getName() + ")"));
			}
		}

		WarningReport out = new WarningReport();
		for (final Map.Entry<Pair<Course, Participant>, PageFileSet> entry : output.entrySet()) {
			PageFileSet pageFileSet = entry.getValue();
			// Complete sets become unpaired entries. Sets with missing pages become warnings under
			// their key.
			if (pageFileSet.getMissingPageNumbers().isEmpty()) {
				out.addEntry(pageFileSet);
			} else {
				out.addWarning(entry.getKey(), pageFileSet);
			}
		}
		return out;
	}



	/**
	 * Erfasst jede Seite als eigenen Bogen. Mehrseitige Boegen mit
	 * Lehrendenwahlfrage, Personenkodefrage oder Uebungsgruppenleitungswahlfrage
	 * bei mehreren Lehrenden koennen so nicht erfasst werden.
	 * 
	 * @param recFiles
	 *            Dateien, die beruecksichtigt werden.
	 * @return je Seite ein Eintrag
	 * @throws DetailedException
	 *             wenn ein mehrseitiger Bogen nicht seitenweise erfasst werden darf
	 */
	public static MatchReport groupPagesStrict(final List<ImgRecPair> recFiles) throws DetailedException {
		final MatchReport report = new MatchReport();

		// Sammlung von Formularspezialitäten sammeln

		/**
		 * Bogen-IDs, deren Boegen dem einzelnen Lehrenden zugeordnet werden
		 * (Doz Select Mode). Diese können nicht als Einzelseiten erfasst werden,
		 * und der Import muss mit einer Meldung abgebrochen werden
		 */
		Set<Integer> questionnWithLecturerChoice = new HashSet<>();
		/**
		 * Bogen-IDs mit Übungsgruppenleitungswahlfrage nach der ersten Seite
		 */
		Set<Integer> questionnWithGroupLeaderChoice = new HashSet<>();
		Set<Integer> questionnWithMultiLecturer = new HashSet<>();
		Set<Integer> questionnWithPersonCodeQuestion = new HashSet<>();
		Set<Integer> questionnairsWithMultiplePages = new HashSet<>();
		for (final ImgRecPair recFile : recFiles) {
			File recPath = recFile.getRecFile();
			File imgFile = recFile.getImageFile();
			// Every page becomes a one-page set. The restrictions below only matter for
			// questionnaires that also have pages after the first.
			AbstractRecognizedPage rjpage = loadPageChecked(recPath, imgFile);
			int bogenId = rjpage.getId();
			ensureRecoDataExists(bogenId, imgFile);
			final Course course = AnswerDao.loadFromDB2(Integer.valueOf(bogenId)).getCourse();

			if (!questionnWithLecturerChoice.contains(bogenId) && ParallelModes.isDozSelectMode(course)) {
				// einzel-lehrenden-modus: Wir duerfen nicht seitenweise erfassen
				questionnWithLecturerChoice.add(bogenId);
			}
			if (!questionnWithMultiLecturer.contains(bogenId) && course.getAdditionalLecturers().size() > 1) {
				// mehr als ein Lehrender im Modus mehrere Fragen: wir duerfen nicht seitenweise
				// erfassen
				questionnWithMultiLecturer.add(bogenId);
			}
			if (!questionnWithPersonCodeQuestion.contains(bogenId) && course.hasAnyCheckedGroup()) {
				// anscheinend gibt's eine Kodefrage
				questionnWithPersonCodeQuestion.add(bogenId);
			}

			// Pages after the first are checked here for flags already known. The loop after this
			// one repeats the checks, because a first page that sets a flag may come after its
			// later pages in the list.
			if (rjpage.getPage() > 1) {
				// zweite seite von vielen
				questionnairsWithMultiplePages.add(bogenId);
				if (questionnWithLecturerChoice.contains(bogenId)) {
					throwLecturerChoiceError(bogenId);
				}
				if (questionnWithPersonCodeQuestion.contains(bogenId)) {
					throwPersonCodeError(bogenId);
				}
				if (!questionnWithGroupLeaderChoice.contains(bogenId)) {
					// The question ids are copied before iterating, so the loop does not run over
					// the page's own collection. The search stops at the first tutor question.
					for (final String qId : new ArrayList<>(rjpage.getQuestionIds(true))) {
						final int foo;
						try {
							foo = Integer.parseInt(qId);
							if (!Frage.exists(foo)) {
								continue;
							}
						} catch (NumberFormatException e) {
							logger.log(Level.SEVERE, "Could not parse question id", e);
							continue;
						}
						final Frage q = Frage.byId(foo);
						if (q.isTutor()) {
							// gruppenwahlmodus: Wir duerfen nicht seitenweise scannen!
							questionnWithGroupLeaderChoice.add(bogenId);
							break;
						}
					}
				}
				if (questionnWithMultiLecturer.contains(bogenId) && questionnWithGroupLeaderChoice.contains(bogenId)) {
					throwGroupLeaderError(bogenId);
				}
			}

			final PageFileSet fileSet = new PageFileSet(1, getEvaluationFor(rjpage));
			fileSet.addPage(1, recFile);
			report.addEntry(fileSet);
		}

		/*
		 * Parallelfragen-Einschraenkungen prüfen
		 */
		for (final Integer questionnaireId : questionnairsWithMultiplePages) {
			if (questionnWithLecturerChoice.contains(questionnaireId)) {
				// einzel-lehrenden-modus: Wir duerfen nicht seitenweise erfassen
				throwLecturerChoiceError(questionnaireId);
			}
			if (questionnWithMultiLecturer.contains(questionnaireId) && questionnWithGroupLeaderChoice.contains(questionnaireId)) {
				throwGroupLeaderError(questionnaireId);
			}
			if (questionnWithPersonCodeQuestion.contains(questionnaireId)) {
				throwPersonCodeError(questionnaireId);
			}

		}

		return report;
	}

	/**
	 * Prueft, ob eine der Seiten erzwungenermaßen einseitig erfasst wurde.
	 */
	public static boolean hasForcedSinglePage(final List<ImgRecPair> recFiles) {
		for (final ImgRecPair recFile : recFiles) {
			final File recPath = recFile.getRecFile();
			final File imgFile = recFile.getImageFile();
			final AbstractRecognizedPage rjpage = loadPageChecked(recPath, imgFile);
			if (rjpage.isForcedSinglePage()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fasst direkt aufeinanderfolgende Dateien zu Boegen zusammen ('lockere'
	 * Erfassung). Unstimmigkeiten werden als Fehler gemeldet; passen die
	 * Folgeseiten eines Bogens nicht, wird abgebrochen.
	 * 
	 * @param recFiles Pairs, mindestens ein Paar pro Seite des Bogens, aber direkt hintereinander!
	 * @return a MatchReport with additional Errors
	 */
	public static MatchReport groupPagesLenient(final List<ImgRecPair> recFiles) {
		// ueber die dateien auswerten:		
		final MatchReport report = new MatchReport();
		int currentFile = 0;
		// Files must be in scan order. A valid page consumes itself plus totalPages-1 following
		// files. An invalid page number only skips that one file.
		while (currentFile < recFiles.size()) {
			final ImgRecPair recFile = recFiles.get(currentFile);

			final AbstractRecognizedPage rjpage = loadPageChecked(recFile.getRecFile(), recFile.getImageFile());
			ensureRecoDataExists(rjpage.getId(), recFile.getImageFile());
			final int totalPages = rjpage.getTotalPages();
			int pageNumber = rjpage.getPage();
			final String origFileName = recFile.getImageFile().getName();
			if (pageNumber < 1 || pageNumber > totalPages) {
				report.addError("Ungültige Seite " + pageNumber + " für " + origFileName);
				currentFile++;
				continue;
			}
			final PageFileSet fileSet = new PageFileSet(totalPages, getEvaluationFor(rjpage));			
			currentFile = processPageWithRemaining(recFiles, currentFile, rjpage, totalPages, pageNumber, origFileName, report, fileSet);
			// A negative index means a following file did not fit. Grouping stops, and the
			// remaining files are left ungrouped.
			if (currentFile < 0) {
				// the following pages did not fit, stop here
				return report;
			}
			currentFile++;
		}
		return report;
	}

	/**
	 * Processor for the inner loop of groupPagesLenient
	 * 
	 * @return index to the last File of this PageFileSet, or -1 if grouping has to stop
	 */
	private static int processPageWithRemaining(final List<ImgRecPair> recFiles, int currentFile, final AbstractRecognizedPage rjpage,
			final int totalPages, int pageNumber, final String origFileName, final MatchReport report,
			final PageFileSet fileSet) {
		// A duplicate on the starting page still records the set. Grouping then goes on with the
		// next file, since the returned index is incremented by the caller.
		if (!fileSet.addPage(pageNumber, recFiles.get(currentFile))) {
			report.addError("Doppelte Seite " + pageNumber + " für " + origFileName);
			report.addEntry(fileSet);
			return currentFile;
		}
		// Exactly totalPages-1 further files are taken. Example: totalPages=3 starting at index 4
		// reads indexes 5 and 6 and returns 6.
		for (int page = 0; page < totalPages - 1; page++) {
			currentFile++;
			if (currentFile >= recFiles.size()) {
				report.addError("Folgende Seiten fehlen ab Scan-Datei " + origFileName + ": " + Joiner.on(",").join(fileSet.getMissingPageNumbers()));
				return -1; // done
			}

			final ImgRecPair nextRecFile = recFiles.get(currentFile);
			
			final AbstractRecognizedPage nextPage = loadPageChecked(nextRecFile.getRecFile(), nextRecFile.getImageFile());
			final String debugFileName = nextRecFile.getImageFile().getName();
			// The ids are compared as primitive values with != .
			if (nextPage.getId() != rjpage.getId()) {
				report.addError("Datei " + debugFileName + " hat ID " + nextPage.getId()
						+ ". Das passt nicht zu " + origFileName + " mit ID " + rjpage.getId());
				return -1;
			}
			int p = nextPage.getPage();
			if (p < 1 || p > totalPages) {
				report.addError("Ungültige Seite " + p + " in " + debugFileName + " für Bogen ab Scan-Datei: "
						+ origFileName + " (Seite " + pageNumber + ")");
				return -1;
			}

			if (!fileSet.addPage(p, nextRecFile)) {
				report.addError("Doppelte Seite " + p + " (" + debugFileName + ") für den Bogen ab "
						+ origFileName + " (Seite " + pageNumber + ")");
				return -1;
			}
		}
		// Page numbers in any order are accepted. Gaps are reported, but the set is still added.
		if (!fileSet.getMissingPageNumbers().isEmpty()) {
			report.addError("Folgende Seiten fehlen ab Scan-Datei " + origFileName + ": " + Joiner.on(",").join(fileSet.getMissingPageNumbers()));
		}
		report.addEntry(fileSet);
		return currentFile;
	}

	/**
	 * Laedt die rec-Datei und prueft, ob sie zum Bild passt. Passt sie nicht,
	 * wird das Bild geloescht.
	 * 
	 * @return die geladene Seite
	 */
	private static AbstractRecognizedPage loadPageChecked(File recPath, File imgFile) {
		try {
			AbstractRecognizedPage recognizedData = RecFile.readRecoPage(recPath);
			// If the rec file does not cover this image, the image file is deleted before the
			// error is raised. A null page from readRecoPage leads to a NullPointerException,
			// which is rethrown unchanged.
			if (!recognizedData.coversImage(imgFile)) {
				FileCleanup.deleteFile(imgFile);
				throw new ImportException("Bilddatei nicht gefunden");
			}
			return recognizedData;
		} catch (Exception e) {
			// Incompatible class versions get their own message so that the user is told to re-run
			// recognition. Other load failures get the generic message with the cause.
			if (e instanceof InvalidClassException) {
				// not compatible; re-recognition required
				throw sneakyThrow(new ImportException(Messages.getString("reco.er.incompatible.rec", recPath.getName())));
			}
			if (e instanceof ClassNotFoundException || e instanceof IOException) {
				throw sneakyThrow(new ImportException(
						Messages.getString("reco.er.could.not.load.rec", recPath.getName(), e.getMessage())));
			}
			throw sneakyThrow(e);
		}
	}

	private static void ensureRecoDataExists(final int bid, File imgPath) {
		if (AnswerDao.exists(bid)) {
			return;
		}
		throw sneakyThrow(new ImportException(Messages.getString("reco.er.recodata.not.found.specific.image", imgPath, bid)));
	}

	private static void throwLecturerChoiceError(final int idToCheck) throws DetailedException {
		throw new DetailedException("Der mehrseitige Fragebogen mit der Bogen-ID " + idToCheck
				+ " enthält eine Lehrendenwahlfrage.\n"
				+ "Ein Erfassen als Einzelseiten ist deshalb nicht möglich, da die Bewertungen ab der zweiten Seite falsch zugeordnet würden.");
	}

	private static void throwGroupLeaderError(final int idToCheck) throws DetailedException {
		throw new DetailedException("Der mehrseitige Fragebogen mit der Bogen-ID " + idToCheck
				+ " enthält eine Übungsgruppenleitungswahlfrage und Fragen zur Übung nach der ersten Seite.\n"
				+ "Ein Erfassen als Einzelseiten ist deshalb nicht möglich, da die Bewertungen ab der zweiten Seite falsch zugeordnet würden.");
	}

	private static void throwPersonCodeError(final int idToCheck) throws DetailedException {
		throw new DetailedException("Der mehrseitige Fragebogen mit der Bogen-ID " + idToCheck
				+ " enthält eine Personenkodefrage.\n"
				+ "Ein Erfassen als Einzelseiten ist deshalb nicht möglich.");
	}

	@NotNull
	public static BufferedImage shrinkImage(BufferedImage biOrig) {
		// The factor is 2/3, rounded down. For example, 300x300 becomes 200x200 in grayscale.
		// Nearest-neighbour sampling keeps black and white pixels from mixing into grey.
		final float FACTOR = .666666667f;
		final int w2 = (int) (FACTOR * biOrig.getWidth());
		final int h2 = (int) (FACTOR * biOrig.getHeight());
		final BufferedImage resizedImage = new BufferedImage(w2, h2, BufferedImage.TYPE_BYTE_GRAY);
		final Graphics2D g = resizedImage.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

			g.setBackground(Color.WHITE);

			g.clearRect(0, 0, w2, h2);
			g.drawImage(biOrig, 0, 0, w2, h2, null);
		} finally {
			g.dispose();
		}
		return resizedImage;
	}

	/**
	 * Geht auf die halbe Groesse. Benutzt BICUBIC.
	 */
	@NotNull
	public static BufferedImage halveImage(BufferedImage biOrig) {
		float FACTOR = 0.5f;
		// Odd sizes lose a pixel: 301 becomes 150.
		int w2 = (int) (FACTOR * biOrig.getWidth());
		int h2 = (int) (FACTOR * biOrig.getHeight());
		BufferedImage resizedImage = new BufferedImage(w2, h2, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = resizedImage.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

			g.setBackground(Color.WHITE);

			g.clearRect(0, 0, w2, h2);
			g.drawImage(biOrig, 0, 0, w2, h2, null);
		} finally {
			g.dispose();
		}
		return resizedImage;
	}

	public static BufferedImage blurImage(BufferedImage input) {
		// 3x3 array
		float[] blurKernel = new float[9];
		for (int i = 0; i < blurKernel.length; i++) {
			// Each weight is 1/9, so every pixel becomes the mean of its 3x3 neighbourhood. With
			// EDGE_NO_OP, the outermost rows and columns are copied without change.
			blurKernel[i] = 1f / blurKernel.length;
		}

		BufferedImageOp op = new ConvolveOp(new Kernel(3, 3, blurKernel), ConvolveOp.EDGE_NO_OP, null);
		return op.filter(input, null);
	}

	/**
	 * Fuegt einen weissen Rand an.
	 * 
	 * @param image
	 * @return Neues Bild mit Rand
	 */
	@NotNull
	public static BufferedImage addBorder(BufferedImage image) {
		final int w = image.getWidth();
		final int h = image.getHeight();

		// The border is based on the width only and is split evenly between the two sides. For
		// example, w=900 gives xyDelta=100, which adds 50 px on each side both horizontally and
		// vertically.
		final int xyDelta = Math.round(w / 9.0f);

		final BufferedImage b = new BufferedImage(w + xyDelta, h + xyDelta, BufferedImage.TYPE_BYTE_GRAY);
		final Graphics2D g2 = b.createGraphics();
		try {
			g2.setBackground(Color.WHITE);
			g2.clearRect(0, 0, b.getWidth(), b.getHeight());
			g2.drawImage(image, xyDelta / 2, xyDelta / 2, null);
		} finally {
			g2.dispose();
		}
		return b;
	}

	/**
	 * Sucht nach der laengsten uebereinstimmenden konsekutiven Teilsequenz.
	 * 
	 * @param base
	 *            Liste, aus der die Teilsequenz genommen wird
	 * @param other
	 *            Liste, die mit base verglichen wird
	 * @return die Teilsequenz aus base
	 */
	public static <T> List<T> longestMatchingRun(final List<T> base, final List<T> other) {
		// j only moves forward on a match, so base is matched in order as a prefix walk over
		// other, and a mismatch does not reset j. maxLen starts at 1, so a non-empty base always
		// yields at least base[0..1). An empty base throws IndexOutOfBounds.
		int matchLen = 0;
		int j = 0;
		int maxStart = 0;
		int maxLen = 1; // eins ist schon langes uebereinstimmen

		for (final T element: other) {
			if (j >= base.size()) {
				break;
			}
			if (base.get(j).equals(element)) {
				matchLen++;
				j++;
			} else {
				if (matchLen > maxLen) {
					maxLen = matchLen;
					// The run ends at j, so it starts matchLen positions earlier. For example, j=5
					// with matchLen=3 gives a start of 2.
					maxStart = j - matchLen;
				}
				matchLen = 0;
			}
		}
		if (matchLen > maxLen) {
			maxLen = matchLen;
			maxStart = j - matchLen;
		}

		return base.subList(maxStart, maxStart + maxLen);
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * A page goes with the sheets that carry a pseudonym (its Code 128 names a participant):
	 * UploadAction groups these by pseudonym; the others (e.g. exam sheets) form the second list.
	 */
	public static boolean isReadyPage(AbstractRecognizedPage page) {
		return page.getQuestorParticipant() != null;
	}

	/**
	 * The evaluation of the course whose questionnaire the page belongs to, or null when the
	 * questionnaire or its course is unknown.
	 */
	public static Evaluation findEvaluation(AbstractRecognizedPage page) {
		AnswerDao questionnaire = AnswerDao.loadFromDB2(page.getId());
		Course course = questionnaire == null ? null : questionnaire.getCourse();
		return course == null ? null : course.getEvaluation();
	}

}
