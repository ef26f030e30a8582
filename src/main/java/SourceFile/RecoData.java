/*
 * Keeps the directory used for each processing stage of one scan input directory, plus a count of
 * page files per stage, and loads image/rec page pairs from them. refreshDirs runs on construction
 * and whenever the input changes, and rebuilds the stage map. In read-only mode each stage gets
 * its own temp directory; otherwise it gets a subfolder of the input directory named after the
 * stage. All stages are then recounted. Finder methods locate images and rec files by base name
 * across these directories, and stateOf decides which stage a recognized page belongs in.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

public class RecoData {

	private final static Logger logger = Logger.getLogger(RecoData.class.getName());
	/**
	 * When true, stage directories are fresh temp directories instead of folders inside the input
	 * directory.
	 */
	private boolean readOnly;
	/**
	 * Holds the current input directory; getInputDir and setInputDir read and write it there.
	 */
	private FileHolder settings;
	/**
	 * Files per stage; recountAll rewrites every stage and moveCount adjusts counts one page at a
	 * time.
	 */
	private EnumMap<ProcessingStage, Integer> pageCounts;
	/**
	 * Value belongs to the State DIR
	 */
	private EnumMap<ProcessingStage, File> dirsByState;
	/**
	 * Rebuilt by refreshDirs, except pngDir, which is created once and kept across refreshes until
	 * the input becomes invalid.
	 */
	private File renamedScansDir, pngDir, xmlDir;
	/**
	 * Static, so every instance shares them; each is created lazily on first request and forgotten
	 * by resetCachedDirs.
	 */
	private static File classifyDir, recoDir;

	/**
	 * Runs init right away, so constructing one may create directories, or show an error dialog if
	 * that fails.
	 */
	public RecoData(boolean readOnly, FileHolder settings) {
		super();
		this.readOnly = readOnly;
		this.settings = settings;

		dirsByState = new EnumMap<>(ProcessingStage.class);
		pageCounts = new EnumMap<>(ProcessingStage.class);
		init();
	}

	/**
	 * Stores the new directory and rebuilds the stage map; an IOException from creating
	 * directories reaches the caller instead of a dialog.
	 */
	public void setInputDir(File scanDir) throws IOException {
		this.settings.setFile(scanDir);
		refreshDirs();
	}

	public File getInputDir() {
		return this.settings.getFile();
	}

	/**
	 * The map is cleared and xmlDir reset first, so entries from a previous input are dropped;
	 * counting runs last, over the new map.
	 */
	private void refreshDirs() throws IOException {
		File newInputDir = getInputDir();
		dirsByState.clear();
		this.xmlDir = null;

		// A valid directory maps INPUT to itself, and IMAGE to its preprocessed subfolder when
		// that exists, otherwise to the input directory too.
		if (isInputAllowed() && Stuff.isDirectory(newInputDir)) {
			dirsByState.put(ProcessingStage.INPUT, newInputDir);

			File preprocessedDir = new File(newInputDir, "preprocessed");
			if (Stuff.exists(preprocessedDir) && Stuff.isDirectory(preprocessedDir)) {
				dirsByState.put(ProcessingStage.IMAGE, preprocessedDir);
			} else {
				dirsByState.put(ProcessingStage.IMAGE, newInputDir);
			}

			// Optional stages get a directory only when enabled, so getDir returns null for
			// disabled ones, and loading and searching skip them.
			if (readOnly) {
				putDir(dirsByState, ProcessingStage.READY_FOR_UPLOAD, null);
				putDir(dirsByState, ProcessingStage.NEED_CORRECTION, null);
				if (Application.isStateEnabled(ProcessingStage.DIGIT_VERIFICATION)) {
					putDir(dirsByState, ProcessingStage.DIGIT_VERIFICATION, null);
				}
				if (Application.isStateEnabled(ProcessingStage.CHAR_VERIFICATION)) {
					putDir(dirsByState, ProcessingStage.CHAR_VERIFICATION, null);
				}
				putDir(dirsByState, ProcessingStage.CROSSES_VERIFICATION, null);
				if (Application.isStateEnabled(ProcessingStage.NEED_CLUSTER)) {
					putDir(dirsByState, ProcessingStage.NEED_CLUSTER, null);
				}
				putDir(dirsByState, ProcessingStage.UPLOADED, null);
				putDir(dirsByState, ProcessingStage.IGNORED, null);

				// In read-only mode renamed scans go to a temp directory rather than next to the
				// input.
				this.renamedScansDir = TempFiles.createTempDir("renamed_scans");

				putDir(dirsByState, ProcessingStage.ID_INVALID, null);
				putDir(dirsByState, ProcessingStage.ANALYSED, null);
				if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER)) {
					putDir(dirsByState, ProcessingStage.PARKED, null);
				}
				putDir(dirsByState, ProcessingStage.CALIBRATION, null);
			} else {

				putDir(dirsByState, ProcessingStage.READY_FOR_UPLOAD, newInputDir);
				putDir(dirsByState, ProcessingStage.NEED_CORRECTION, newInputDir);
				if (Application.isStateEnabled(ProcessingStage.DIGIT_VERIFICATION)) {
					putDir(dirsByState, ProcessingStage.DIGIT_VERIFICATION, newInputDir);
				}
				if (Application.isStateEnabled(ProcessingStage.CHAR_VERIFICATION)) {
					putDir(dirsByState, ProcessingStage.CHAR_VERIFICATION, newInputDir);
				}
				putDir(dirsByState, ProcessingStage.CROSSES_VERIFICATION, newInputDir);
				if (Application.isStateEnabled(ProcessingStage.NEED_CLUSTER)) {
					putDir(dirsByState, ProcessingStage.NEED_CLUSTER, newInputDir);
				}
				putDir(dirsByState, ProcessingStage.UPLOADED, newInputDir);
				putDir(dirsByState, ProcessingStage.IGNORED, newInputDir);

				this.renamedScansDir = new File(newInputDir, "renamed_scans");

				putDir(dirsByState, ProcessingStage.ID_INVALID, newInputDir);
				putDir(dirsByState, ProcessingStage.ANALYSED, newInputDir);
				if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER)) {
					putDir(dirsByState, ProcessingStage.PARKED, newInputDir);
				}
				putDir(dirsByState, ProcessingStage.CALIBRATION, newInputDir);

				// without dialogs, an existing xml directory is picked up
				if (SwingHelpers.getSuppressDialogs()) {
					File probableXML = new File(newInputDir, "xml");
					if (probableXML.exists()) {
						this.xmlDir = probableXML;
					}
				}
			}
			if (pngDir == null) {
				this.pngDir = TempFiles.createTempDir("png");
			}
		} else {
			// When input isn't allowed, INPUT and IMAGE point at the given path unchecked, but no
			// stage folders are made; an invalid directory with input allowed leaves the map
			// empty.
			if (!isInputAllowed()) {
				dirsByState.put(ProcessingStage.INPUT, newInputDir);
				dirsByState.put(ProcessingStage.IMAGE, newInputDir);
			}

			this.renamedScansDir = null;
			this.pngDir = null;
		}

		recountAll();

	}

	/**
	 * Synchronized on the class, like getRecoDir, so concurrent first calls create one shared
	 * directory; the result is the classifiedAs subfolder for the extension, created if missing.
	 */
	private synchronized static File getClassifyDirByExt(String ext) throws IOException {
		if (classifyDir == null) {
			classifyDir = TempFiles.createTempDir("classify");
		}
		return ensureSubdir(classifyDir, "classifiedAs" + ext);
	}

	public static File getClassifyDirFor(AnswerCodeInfo mc) throws IOException {
		return getClassifyDirByExt(mc.getDirExt());
	}

	public synchronized static File getRecoDir() throws IOException {
		if (recoDir == null) {
			recoDir = TempFiles.createTempDir("reco");
		}
		return recoDir;
	}

	public static void resetCachedDirs() {
		classifyDir = null;
		recoDir = null;
	}

	protected boolean isInputAllowed() {
		return true;
	}

	/**
	 * A null parent means a new temp directory named after the stage; otherwise the stage's
	 * subfolder of that parent, created if absent.
	 */
	private static void putDir(Map<ProcessingStage, File> map, ProcessingStage state, File uploadDir)
			throws IOException {
		if (uploadDir == null) {
			map.put(state, TempFiles.createTempDir(state.dirName));
		} else {
			map.put(state, ensureSubdir(uploadDir, state.dirName));
		}
	}

	/**
	 * The result of mkdir is ignored, so the returned File may not exist if creation failed;
	 * parent directories are not created.
	 */
	private static File ensureSubdir(File parent, String name) {
		File result = new File(parent, name);
		if (!result.exists()) {
			result.mkdir();
		}
		return result;
	}

	public File getPngDir() {
		return pngDir;
	}

	public File getXmlDir() {
		return xmlDir;
	}

	/**
	 * Creates the folder on demand, because refreshDirs only names it; it needs a refresh with a
	 * valid input first, since the field is null otherwise.
	 */
	public File getRenamedScansDir() {
		if (!renamedScansDir.exists()) {
			renamedScansDir.mkdir();
		}
		return renamedScansDir;
	}

	public File getDir(ProcessingStage state) {
		return dirsByState.get(state);
	}

	public boolean isAnalysed() {
		return getDir(ProcessingStage.ANALYSED) != null && getDir(ProcessingStage.ANALYSED).exists();
	}

	/**
	 * Appends the per-stage batches in the order the stages are given; a DataException from any
	 * stage stops the whole load.
	 */
	public ScanBatch loadPagesFrom(List<ProcessingStage> states) throws DataException {
		ScanBatch result = new ScanBatch();
		for (ProcessingStage stage : states) {
			result.mergeFrom(loadPagesIn(stage));
		}
		return result;
	}

	/**
	 * Returns an empty batch when the stage has no directory or it can't be listed. Rec files
	 * without their image go to failed files. Empty pages that aren't ready are dropped. Any
	 * unreadable rec aborts the whole load.
	 */
	public ScanBatch loadPagesIn(final ProcessingStage state) throws DataException {
		ScanBatch result = new ScanBatch();
		if (dirsByState.get(state) == null) {
			return result;
		}

		// Only files accepted by RecFile.recFileFilter are listed, and sorting gives them a stable
		// order.
		File[] files = dirsByState.get(state).listFiles(RecFile.recFileFilter);
		if (files == null) {
			return result;
		}

		Arrays.sort(files, Stuff.FILE_COMPARATOR);
		int rawList = 0;
		for (File backupFile : files) {
			// The listed files are the rec files; each is paired with its scanned image.
			File imageFile = findImageFor(backupFile);

			if (imageFile == null) {
				result.addFailedFile(backupFile);
			} else {
				ImgRecPair p = new ImgRecPair(imageFile, backupFile);
				try {
					AbstractRecognizedPage recognizedPage = RecFile.readRecoPage(p.getRecFile());
					if (recognizedPage == null) {
						throw new DataException("REC-Datei \"" + p.getRecFile().getAbsolutePath() + "\" konnte nicht eingelesen werden.");
					} else {
						if (RecFile.isReadyPage(recognizedPage)) {
							result.addReady(p);
						} else if (!recognizedPage.isEmptyPage()) {
							result.addNeedCorrection(p);
						}
					}
				} catch (ClassNotFoundException | IOException ex1) {
					throw new DataException("REC-Datei \"" + p.getRecFile().getAbsolutePath() + "\" konnte nicht eingelesen werden.", ex1);
				}
			}
		}
		result.setCount(rawList);
		return result;
	}

	/**
	 * First tries the name as given, with no extension added, in the IMAGE directory. Failing
	 * that, it searches the input's backup folder tree with GlobFileFinder; an unreadable folder
	 * or a walk error gives null.
	 */
	public File findBackupFile(String nameWithoutExtension) {
		File imageDir = getDir(ProcessingStage.IMAGE);
		if (imageDir == null) {
			return null;
		}

		Path newLocation = Paths.get(imageDir.toURI()).resolve(nameWithoutExtension);
		if (Files.isReadable(newLocation)) {
			return newLocation.toFile();
		}

		// fallback - complete walk through of the backup directory
		File inputDir = getDir(ProcessingStage.INPUT);
		if (inputDir == null || !inputDir.canRead()) {
			return null;
		}

		File oldBackupDir = new File(inputDir, "backup");
		if (!oldBackupDir.canRead()) {
			return null;
		}

		GlobFileFinder finder = new GlobFileFinder(nameWithoutExtension);
		try {
			Files.walkFileTree(oldBackupDir.toPath(), finder);
		} catch (IOException ex) {
			return null;
		}
		return finder.foundFile;
	}

	/**
	 * Tries the extensions in this fixed order, lower case before upper, and returns the first
	 * readable match, so a .tif wins over a .jpg of the same name. Only the IMAGE directory itself
	 * is searched, not its subfolders.
	 */
	public File findImageFor(final File recFile) {
		if (recFile == null)
			return null;
		String nameWithoutExtension = FileSelector.getNameWithoutExtension(recFile);
		File imageDir = dirsByState.get(ProcessingStage.IMAGE);
		if (imageDir == null) {
			return null;
		}

		Path basePath = Paths.get(imageDir.toURI()), result;

		String[] possibleExtensions = new String[]{"tif", "tiff", "jpg", "jpeg", "TIF", "TIFF", "JPG", "JPEG"};
		for (String ext : possibleExtensions) {
			result = basePath.resolve(nameWithoutExtension + "." + ext);
			if (Files.isReadable(result)) {
				return result.toFile();
			}
		}

		logger.log(Level.SEVERE, "unable to find image for " + recFile);
		return null;
	}

	/**
	 * Finds the rec file belonging to a scanned image.
	 * 
	 * @param imageFile Image file backup from input directory
	 */
	@Nullable
	public File findRecFor(final File imageFile) {

		String nameWithoutExtension = FileSelector.getNameWithoutExtension(imageFile);
		File recFile = findRecByName(nameWithoutExtension);
		if (recFile != null) {
			return recFile;
		}

		// Walks up from the image's folder to the nearest ancestor holding an uploaded folder,
		// stopping early at the INPUT directory; ending at INPUT or at the filesystem root gives
		// null.
		File parentFile = imageFile.getParentFile();
		while (parentFile != null && !new File(parentFile, "uploaded").exists()
				&& !parentFile.equals(getDir(ProcessingStage.INPUT))) {
			parentFile = parentFile.getParentFile();
		}
		if ((parentFile == null) || parentFile.equals(this.getDir(ProcessingStage.INPUT))) {
			return null;
		}

		Path basePath = Paths.get(parentFile.toURI());
		Path result;
		String filename = nameWithoutExtension + ".rec";
		// Probes each rec-kind stage folder under that ancestor in enum order and returns the
		// first readable match.
		for (ProcessingStage s : ProcessingStage.values()) {
			if (s.getType() == DirectoryKind.REC) {
				result = basePath.resolve(s.dirName).resolve(filename);
				if (Files.isReadable(result)) {
					return result.toFile();
				}
			}
		}
		return null;
	}

	/**
	 * Checks the current stage directories in ProcessingStage declaration order, so a name present
	 * in two stages resolves to the earlier stage; stages without a directory are skipped.
	 */
	public File findRecByName(String nameWithoutExtension) {
		String filename = nameWithoutExtension + ".rec";
		for (ProcessingStage s : ProcessingStage.values()) {
			File dir = this.dirsByState.get(s);
			if (s.getType() == DirectoryKind.REC && dir != null) {
				Path result = Paths.get(dir.toURI()).resolve(filename);
				if (Files.isReadable(result)) {
					return result.toFile();
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first problem in priority order, or null when there is none: no image directory,
	 * then no ready pages, then pages still needing correction or with invalid IDs.
	 */
	public String getValidationError() {
		if (dirsByState.get(ProcessingStage.IMAGE) == null) {
			return Messages.getString("reco.er.choose.valid.dir");
		} else if (getCount(ProcessingStage.READY_FOR_UPLOAD) == 0) {
			return Messages.getString("reco.er.no.ready.read.pages.found");
		} else if (getCount(ProcessingStage.NEED_CORRECTION) + getCount(ProcessingStage.ID_INVALID) > 0) {
			return Messages.getString("reco.er.first.correct.all.errors");
		}
		return null;
	}

	/**
	 * An IOException is shown as an error dialog instead of being thrown, unlike setInputDir.
	 */
	public void init() {
		try {
			refreshDirs();
		} catch (IOException e) {
			GuiFactory.showErrorDialog(Messages.getString("recoinit.er.could.not.init.scan.input.dir", e.getLocalizedMessage()));
		}
	}

	public int countRecPages() {
		int result = 0;
		for (ProcessingStage state : ProcessingStage.values()) {
			if (state.getType() != DirectoryKind.REC)
				continue;
			result += getCount(state);
		}
		return result;
	}

	/**
	 * Moves one page between counters without touching files. A from-count may go negative; at -1
	 * a FINE log records a stack trace, and getCount reports such values as 0.
	 */
	public void moveCount(ProcessingStage from, ProcessingStage to) {
		pageCounts.put(from, pageCounts.get(from) - 1);
		if (pageCounts.get(from) == -1) {
			logger.log(Level.FINE, "Counter is set to -1 for Dir=" + from, new IllegalStateException("fix that crap!"));
		}
		pageCounts.put(to, pageCounts.get(to) + 1);
	}

	/**
	 * Unboxes the stored count, so it relies on recountAll having filled every stage; negative
	 * values are clamped to 0.
	 */
	public int getCount(ProcessingStage state) {
		return Math.max(pageCounts.get(state), 0);
	}

	public int sumCounts(ProcessingStage... states) {
		int result = 0;
		for (ProcessingStage state : states) {
			result += getCount(state);
		}
		return result;
	}

	public void recountAll() {
		for (ProcessingStage state : ProcessingStage.values()) {
			// Counts files in each stage's directory with that stage's own filter, which receives
			// each file's parent folder and name.
			pageCounts.put(state, Stuff.countFiles(dirsByState.get(state), f -> state.getFileFilter().accept(f.getParentFile(), f.getName())));
		}
	}

	/**
	 * Deletes the entries directly inside pngDir and keeps the directory itself; a failed delete
	 * is logged and the remaining files are still tried.
	 */
	public void clearPngDir() {
		if (pngDir == null) {
			return;
		}
		File[] pngs = pngDir.listFiles();
		if (pngs == null) {
			return;
		}
		for (File png : pngs) {
			if (!png.delete()) {
				logger.log(Level.SEVERE, "could not delete " + png.getAbsolutePath());
			}
		}
	}

	/**
	 * The first matching check wins, so the order sets priority: an ignored page that also has a
	 * correction reason is IGNORED, and a page failing several verification checks goes to the
	 * earliest enabled one. A page matching none is READY_FOR_UPLOAD.
	 */
	public static ProcessingStage stateOf(AbstractRecognizedPage p) {
		if (p == null) {
			return null;
		}
		if (p.isIgnored()) {
			return ProcessingStage.IGNORED;
		}
		if (p.getPageNeedsCorrectionReason() != null) {
			return ProcessingStage.ID_INVALID;
		}
		if (p.isCalibrationPage()) {
			return ProcessingStage.CALIBRATION;
		}
		if (p.isParked()) {
			return ProcessingStage.PARKED;
		}
		if (Application.isStateEnabled(ProcessingStage.NEED_CLUSTER) && !p.getRecoPageData().getIsClustered()) {
			return ProcessingStage.NEED_CLUSTER;
		}
		if (p.needsRecoStateDecision()) {
			return ProcessingStage.ANALYSED;
		}
		if (Application.isStateEnabled(ProcessingStage.DIGIT_VERIFICATION)
				&& p.getRecoPageData().needsDigitVerification()) {
			return ProcessingStage.DIGIT_VERIFICATION;
		}
		if (Application.isStateEnabled(ProcessingStage.CHAR_VERIFICATION)
				&& p.getRecoPageData().needsCharVerification()) {
			return ProcessingStage.CHAR_VERIFICATION;
		}
		if (Application.isStateEnabled(ProcessingStage.CROSSES_VERIFICATION)
				&& p.getRecoPageData().needsCrossesVerification()) {
			return ProcessingStage.CROSSES_VERIFICATION;
		}
		if (Application.isStateEnabled(ProcessingStage.NEED_CORRECTION) && p.getRecoPageData().needsCorrection()) {
			return ProcessingStage.NEED_CORRECTION;
		}
		return ProcessingStage.READY_FOR_UPLOAD;
	}

}
