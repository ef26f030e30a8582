/*
 * Extends iText's font factory with caches built by reading font files. readPostscriptName fills
 * the maps from file to PostScript name, from name to display name and from file to family.
 * register adds each registered file to its family's list through getFamily. isRegistered,
 * findFontName and getFontFiles answer from these maps as well as from the base registry. Every
 * method that touches the maps is synchronized on the instance, since the maps are plain HashMaps.
 */
package SourceFile;

import com.lowagie.text.DocumentException;
import com.lowagie.text.FontFactoryImp;
import com.lowagie.text.pdf.BaseFont;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The font registry that {@link FontProvider} hands to iText's FontFactory: besides the fonts
 * registered by name it knows the font files, their PostScript names, display names and
 * families.
 */
public class Session2 extends FontFactoryImp {

	/** Font file path to its PostScript name, for every file that was read or registered. */
	private final Map<String, String> fileNames = new HashMap<>();

	/** Lowercased PostScript name to the full (display) name of the font. */
	private final Map<String, String> displayNames = new HashMap<>();

	/** Font file path to the lowercased family name. */
	private final Map<String, String> fileFamilies = new HashMap<>();

	/** Lowercased family name to the registered font files of that family. */
	private final Map<String, List<String>> familyFiles = new LinkedHashMap<>();

	@Override
	public synchronized void register(String path, String alias) {
		// The base registry is updated first. getFamily then reads the file, once and cached, and
		// files it under its lowercased family without duplicates. A file whose family can't be
		// read is registered but sits in no family list.
		super.register(path, alias);
		String family = getFamily(path);
		if (family != null) {
			List<String> files = familyFiles.computeIfAbsent(family, k -> new ArrayList<>());
			if (!files.contains(path)) {
				files.add(path);
			}
		}
	}

	/**
	 * @return whether a font of that name or that font file is registered
	 */
	@Override
	public synchronized boolean isRegistered(String fontnameOrPath) {
		if (super.isRegistered(fontnameOrPath)) {
			return true;
		}
		// This also matches paths added through register, compared by their exact path string.
		for (List<String> files : familyFiles.values()) {
			if (files.contains(fontnameOrPath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return whether the font file was read or registered already
	 */
	public synchronized boolean isKnownFile(String path) {
		return fileNames.containsKey(path) || isRegistered(path);
	}

	/**
	 * @return the name of a known font: the PostScript name of a known font file or of a registered
	 *         font of that name; null if the font is unknown
	 */
	public synchronized String findFontName(String fontName) {
		if (fontName == null) {
			return null;
		}
		// The argument is first tried as a file path, which gives that file's PostScript name.
		String known = fileNames.get(fontName);
		if (known != null) {
			return known;
		}
		String lower = fontName.toLowerCase(Locale.ROOT);
		// displayNames is keyed by lowercased PostScript name, so this checks for a known
		// PostScript name in any casing. The loop then returns it in the casing the font file
		// gave, e.g. foo-bold finds Foo-Bold.
		if (displayNames.containsKey(lower)) {
			for (String psName : fileNames.values()) {
				if (psName.equalsIgnoreCase(fontName)) {
					return psName;
				}
			}
		}
		// Otherwise the lowercased name counts only if the base registry knows it. This base
		// lookup does not consult the family lists that isRegistered checks.
		return super.isRegistered(lower) ? lower : null;
	}

	/**
	 * Reads the PostScript name of the font in the file and remembers its display and family name.
	 *
	 * @return the PostScript name, or null if the file is no readable font
	 */
	public synchronized String readPostscriptName(String path) {
		// The cache is checked first. A null path gets past this lookup because HashMap accepts a
		// null key, and the next check then catches it.
		String known = fileNames.get(path);
		if (known != null) {
			return known;
		}
		// Only the file itself must exist, so a font inside a collection is checked through the
		// .ttc part of its name.
		if (path == null || !new File(fontFilePath(path)).isFile()) {
			return null;
		}
		try {
			BaseFont font = BaseFont.createFont(path, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
			String psName = font.getPostscriptFontName();
			fileNames.put(path, psName);
			String fullName = firstName(font.getFullFontName());
			// Without a full name, the PostScript name also serves as the display name.
			displayNames.put(psName.toLowerCase(Locale.ROOT), fullName != null ? fullName : psName);
			String family = firstName(font.getFamilyFontName());
			if (family != null) {
				fileFamilies.put(path, family.toLowerCase(Locale.ROOT));
			}
			return psName;
		} catch (DocumentException | IOException e) {
			FontProvider.LOG.fine("no readable font: " + path + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * @return the display name of the font with that PostScript name, or null if it is unknown
	 */
	public synchronized String getDisplayName(String psName) {
		return psName == null ? null : displayNames.get(psName.toLowerCase(Locale.ROOT));
	}

	/**
	 * @return the lowercased family of the font in the file, as in
	 *         {@link #getRegisteredFamilies()}; null if the file is no readable font
	 */
	public synchronized String getFamily(String path) {
		// Called for its side effect of filling fileFamilies on the first read of the file.
		readPostscriptName(path);
		return fileFamilies.get(path);
	}

	/**
	 * @return the registered font files of the family
	 */
	public synchronized List<String> getFontFiles(String family) {
		List<String> files = family == null ? null : familyFiles.get(family.toLowerCase(Locale.ROOT));
		// Always returns a new list, never null: it is empty for an unknown family or a null
		// argument, and callers can change it without touching the registry.
		return files == null ? new ArrayList<>() : new ArrayList<>(files);
	}

	/**
	 * @return the full names of the fonts in the file (all fonts of a TrueType collection)
	 */
	public List<String> listFontNames(String path) throws IOException {
		// Not synchronized and uses none of the maps; the file is read directly on every call.
		List<String> result = new ArrayList<>();
		try {
			if (path.toLowerCase(Locale.ROOT).endsWith(".ttc")) {
				for (String name : BaseFont.enumerateTTCNames(path)) {
					result.add(name);
				}
			} else {
				for (String[] entry : BaseFont.getFullFontName(path, BaseFont.CP1252, null)) {
					// getFullFontName can give one entry per platform and language. Equal names
					// are kept once, in the order first seen.
					if (!result.contains(entry[3])) {
						result.add(entry[3]);
					}
				}
			}
		} catch (DocumentException e) {
			// The DocumentException is rethrown as an IOException with it as the cause, so callers
			// handle a single exception type.
			throw new IOException(e.getMessage(), e);
		}
		return result;
	}

	/** A font of a collection is named "file.ttc,index"; the file is the part before the comma. */
	private static String fontFilePath(String path) {
		// Example: for fonts/x.ttc,1 the match .ttc, is at index 7, so fonts/x.ttc is kept. A
		// plain .ttf path has no match and is returned unchanged.
		int comma = path.toLowerCase(Locale.ROOT).indexOf(".ttc,");
		return comma > 0 ? path.substring(0, comma + 4) : path;
	}

	/** @return the name of the first entry of iText's name table ({platform, encoding, language, name}) */
	private static String firstName(String[][] names) {
		return names == null || names.length == 0 ? null : names[0][3];
	}
}
