/*
 * Finds font files in the directories of the detected operating system, plus an optional
 * configured directory, and, as a progress-reporting task, reads the PostScript and display name
 * of each file the provider does not already know. findFontFiles is also called by FontProvider
 * when it registers Arial files. Progress is reported at 5 while searching and at 15 before
 * registering, then scaled per file over 15 to 99. The name worked out for a file is only used in
 * the progress message of the next file.
 */
package SourceFile;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.jetbrains.annotations.NonNls;

public class FontRegistrationTask extends ActionTask {

	protected FontRegistrationTask() {
	}

	/**
	 * Only the directory list matching the detected operating system is scanned; missing
	 * directories are skipped by collectFonts.
	 */
	@NonNls
	private static final String[] WINDOWS_FONT_DIRS = {
		"c:\\windows\\fonts",
		"c:\\winnt\\fonts",
		"d:\\windows\\fonts",
		"d:\\winnt\\fonts"
	};

	@NonNls
	private static final String[] UNIX_FONT_DIRS = {
		"/usr/share/fonts",
		"/usr/X11R6/lib/X11/fonts/"
	};

	@NonNls
	private static final String[] MAC_FONT_DIRS = {
		"/Library/Fonts",
		"/System/Library/Fonts",
		"/System/Library/Fonts/Supplemental"
	};

	private static final FileFilter DIRECTORY_FILTER = new FileFilter() {

		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}

	};


	/**
	 * Accepts ttf, otf and ttc files, and afm or pfm files only when a pfb file with the same base
	 * name lies beside them; for example "times.afm" needs "times.pfb". Cutting four characters
	 * works because both accepted extensions have three letters and a dot.
	 */
	private static final FilenameFilter FONT_FILE_FILTER = new FilenameFilter() {

		public boolean accept(File dir, @NonNls String name) {
			final String extension = FileSelector.extractExtension(name);
			if (extension == null) {
				return false;
			} else if (extension.equals("afm") || extension.equals("pfm")) {
				// do we have the appropriate pfb?
				return new File(dir, name.substring(0, name.length() - 4) + ".pfb").exists();
			}
			return extension.equals("ttf") || extension.equals("otf") || extension.equals("ttc");
		}

	};


	@Override
	public void execute() {
		fireProgress(5, Messages.getString("initfontfactory.pr.title"), Messages.getString("initfontfactory.pr.search"));
		final long t = System.currentTimeMillis();
		final java.util.List<File> fontFiles = findFontFiles();
		fireProgress(15, Messages.getString("initfontfactory.pr.title"), Messages.getString("initfontfactory.pr.register"));
		final int anzahl = fontFiles.size();
		int no = 0;
		String name = "";
		for (final File fontFile : fontFiles) {
			// The message shows the name from the previous iteration, and an empty one for the
			// first file, because name is set after this call. no++ passes the zero-based index,
			// which is scaled onto 15 to 99.
			fireProgress(no++, anzahl, 15, 99, Messages.getString("initfontfactory.pr.title"), Messages.getString("initfontfactory.pr.register.font", name));
			final String file = fontFile.getAbsolutePath();
			// Files Session2 already knows are skipped, and name keeps its previous value.
			if (FontProvider.getInstance().isKnownFile(file)) {
				continue;
			}
			try {
				// Reset first so that a failure, or a null PostScript name, falls back to the file
				// name below.
				name = null;
				final String psName = FontProvider.getInstance().readPostscriptName(file);
				if (psName != null) {
					name = FontProvider.getInstance().getDisplayName(psName);
				}
			} catch (final Throwable x) {
				FontProvider.LOG.log(Level.SEVERE, fontFile + ": " + x.getMessage());
			}
			if (name == null) {
				name = fontFile.getName();
			}
		}
		final long t2 = System.currentTimeMillis();
		FontProvider.LOG.log(Level.INFO, "initFontFac took " + (t2 - t) + "ms");
	}

	/**
	 * Operating system directories are scanned first, then the configured one. A file reachable
	 * from both is listed twice.
	 */
	static List<File> findFontFiles() {
		final List<File> fontFiles = new ArrayList();
		if (DesktopIntegration.isLinux()) {
			for (final String unixFontDir : UNIX_FONT_DIRS) {
				collectFonts(new File(unixFontDir), fontFiles);
			}
		} else if (DesktopIntegration.isWindows()) {
			for (final String windowsFontDir : WINDOWS_FONT_DIRS) {
				collectFonts(new File(windowsFontDir), fontFiles);
			}
		} else if (DesktopIntegration.isMac()) {
			for (final String macFontDir : MAC_FONT_DIRS) {
				collectFonts(new File(macFontDir), fontFiles);
			}
		}
		final File customFontDir = Config.getFontDirectory();
		if (customFontDir != null) {
			collectFonts(customFontDir, fontFiles);
		}
		return fontFiles;
	}

	@Override
	public String getName() {
		return Messages.getString("initfontfactory.title");
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	/**
	 * Scans depth-first, adding each subdirectory's files before the directory's own files.
	 * listFiles returns null for unreadable directories, which are then skipped.
	 */
	private static void collectFonts(final File dir, final List<File> result) {
		if (!dir.isDirectory()) {
			return;
		}
		// recurse into subdirs
		final File[] subdirs = dir.listFiles(DIRECTORY_FILTER);
		if (subdirs != null) {
			for (final File subdir : subdirs) {
				if (!dir.equals(subdir)) {
					collectFonts(subdir, result);
				}
			}
		}
		final File[] fontFiles = dir.listFiles(FONT_FILE_FILTER);
		if (fontFiles != null) {
			Collections.addAll(result, fontFiles);
		}
	}

}
