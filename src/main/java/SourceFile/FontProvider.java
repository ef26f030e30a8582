/*
 * Resolves fonts both for AWT drawing and for the PDF library's FontFactory. A single Session2,
 * created lazily, is installed as FontFactory's font implementation and answers name lookups. init
 * registers system font files whose names contain "arial", plus the bundled DejaVu Sans under the
 * alias "DejaVuSans.ttf". getFont serves that alias from bundled resource files and hands every
 * other request to the subclass through createFallbackFont. getSerifFonts builds an ordered
 * fallback list of font names, and NAME_FORMATTER maps stored names to display names.
 */
package SourceFile;

import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.FontFactory;

import de.talvano.common.Stuff;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/** Finds the fonts to use. */
public abstract class FontProvider implements FontProvider2 {

	/**
	 * Shared logger, also written to by FontRegistrationTask.
	 */
	static final Logger LOG = Logger.getLogger(FontProvider.class.getName());

	private static Session2 fontImpl;

	/**
	 * Synchronized so that exactly one Session2 is created and handed to FontFactory.setFontImp,
	 * which makes FontFactory lookups go through it.
	 */
	public static synchronized Session2 getInstance() {
		if (fontImpl == null) {
			fontImpl = new Session2();
			FontFactory.setFontImp(fontImpl);
		}
		return fontImpl;
	}

	@NonNls
	public static String resolveFontName(final String fontName) {
		// Known font names are tried first. When that lookup gives null, the argument is treated
		// as a font file path and its PostScript name is read; this can also be null.
		String result = FontProvider.getInstance().findFontName(fontName);
		if (result == null) {
			// try a real font file
			result = FontProvider.getInstance().readPostscriptName(fontName);
		}
		return result;
	}

	@Override
	public final Font getFont(@NonNls final String fontPostScriptName, final int style) {
		// Style 0 loads the regular bundled file, 1 the bold file and 2 the oblique file. Any
		// other style, a missing resource or an unreadable file falls through to
		// createFallbackFont.
		if (fontPostScriptName.equals("DejaVuSans.ttf")) {
			try {
				final File dejaVuSans;
				switch (style) {
					case 0:
						dejaVuSans = Stuff.findResourceFile("DejaVuSans.ttf");
						break;
					case 1:
						dejaVuSans = Stuff.findResourceFile("DejaVuSans-Bold.ttf");
						break;
					case 2:
						dejaVuSans = Stuff.findResourceFile("DejaVuSans-Oblique.ttf");
						break;
					default:
						dejaVuSans = null;
				}
				if (dejaVuSans != null) {
					return Font.createFont(Font.TRUETYPE_FONT, dejaVuSans);
				}
			} catch (final FontFormatException | IOException e) {
				// fall back to the subclass font
			}
		}
		return createFallbackFont(fontPostScriptName, style);
	}

	protected abstract Font createFallbackFont(@NonNls String postscriptName, int style);

	/**
	 * Creating the instance first makes FontFactory use Session2 before any files are registered.
	 */
	public void init() {
		FontProvider.getInstance();
		registerFontFiles();
	}

	/** Additional fonts that may be used for non serif fonts. */
	@SuppressWarnings({"UnusedDeclaration"}) @Override
	public final synchronized List<String> getSerifFonts(@Nullable final Object templateFont) {
		// The result is a fresh copy of the sans-serif list, followed by DejaVuSans.ttf, then
		// "arial" if it is registered and not already listed, otherwise "Helvetica". Example: an
		// empty sans-serif list with no Arial registered gives [DejaVuSans.ttf, Helvetica].
		final List<String> result = new LinkedList<String>(getSansSerifFonts(templateFont));
		result.add("DejaVuSans.ttf");
		if (FontFactory.isRegistered("arial")) {
			if (!result.contains("arial")) result.add("arial");
		} else {
			result.add("Helvetica");
		}
		return result;
	}

	/**
	 * Only scanned files whose lowercased name contains "arial" are registered; an unreadable one
	 * is logged and skipped.
	 */
	private void registerFontFiles() {
		for (final File fontFile : FontRegistrationTask.findFontFiles()) {
			final String name = Messages.toLowerCaseLocale(fontFile.getName());
			if (name.contains("arial")) {
				try {
					LOG.log(Level.FINE, "Registering " + fontFile);
					FontFactory.register(fontFile.getAbsolutePath());
				} catch (final ExceptionConverter e) {
					LOG.log(Level.WARNING, "unreadable font, continuing without it: " + fontFile.getAbsolutePath());
				}
			}
		}
		final File dejaVuSans = Stuff.findResourceFile("DejaVuSans.ttf");
		if (dejaVuSans != null) {
			LOG.log(Level.FINE, "Registering DejaVuSans.ttf");
			// The alias matches the name that getSerifFonts adds and that getFont checks for.
			FontFactory.register(dejaVuSans.getAbsolutePath(), "DejaVuSans.ttf");
		}
	}

	/**
	 * Null or empty input (as Stuff.isEmpty with true judges it) gives "". Otherwise the result is
	 * the provider's display name, or the raw string when no display name is known.
	 */
	public static final Formatter NAME_FORMATTER = new Formatter() {

		public String format(final Object value) {
			if (value == null) return "";
			final String s = value.toString();
			if (Stuff.isEmpty(s, true)) {
				return "";
			} else {
				final String name = FontProvider.getInstance().getDisplayName(s);
				if (name != null) {
					return name;
				} else {
					return s;
				}
			}
		}

	};

}
