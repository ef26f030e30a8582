/*
 * Holds a font request: ordered font names, a size, style bits and an optional color. Instances
 * are shared through a static cache keyed by all four, so equal requests reuse one instance and
 * its lazily built FallbackFontSelector. The with and at methods derive new specs through of, so
 * the result always comes from the cache. getFontSelector turns the names into PDF fonts, trying
 * Identity-H encoding and falling back to the default encoding when that is unsupported, then
 * appends Symbol and STSongStd-Light. createFontMapper builds the matching mapping for
 * graphics-to-PDF output, and createAwtFont asks the font provider for an AWT font.
 */
package SourceFile;

import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class FontSpec {

	private final List<String> fontNames;

	private final float size;

	private final int style;

	private final Color color;

	/**
	 * Built on the first getFontSelector call and reused afterwards.
	 */
	private FallbackFontSelector fontSelector;

	/**
	 * Entries are only ever added, never removed.
	 */
	private static final Map<String, FontSpec> CACHE = new HashMap<String, FontSpec>();

	private FontSpec(List<String> fontNames, float size, int style, Color color) {
		this.fontNames = fontNames;
		this.size = size;
		this.style = style;
		this.color = color;
	}

	public static FontSpec of(float size, int style) {
		return of((Object) null, size, style);
	}

	/**
	 * A null template gives the provider's default list.
	 */
	public static FontSpec of(@Nullable Object templateFont, float size, int style) {
		return of(UnitConverter.getFontProvider().getSerifFonts(templateFont), size, style);
	}

	public static FontSpec of(List<String> fontNames, float size, int style) {
		return of(fontNames, size, style, null);
	}

	public static FontSpec of(List<String> fontNames, float size, int style, @Nullable Color color) {
		// Example: names [arial, Helvetica], size 10, style 1 and no color give the key
		// "arial_Helvetica_10.0_1". A color adds "_" followed by its toString.
		final String cacheKey = StringUtils.join(fontNames, '_') + "_" + size + "_" + style + (color == null ? "" : "_" + color);
		return CACHE.computeIfAbsent(cacheKey, key -> new FontSpec(fontNames, size, style, color));
	}

	/**
	 * Style bits are ORed, so bits can only be added: BOLD (1) | ITALIC (2) gives 3.
	 */
	public static FontSpec withStyle(FontSpec fontSpec, int style) {
		return of(fontSpec.fontNames, fontSpec.size, fontSpec.style | style, fontSpec.color);
	}

	public static FontSpec withStyleAndColor(FontSpec fontSpec, int style, Color color) {
		return of(fontSpec.fontNames, fontSpec.size, fontSpec.style | style, color);
	}

	public static FontSpec withSize(FontSpec fontSpec, float size) {
		return of(fontSpec.fontNames, size, fontSpec.style, fontSpec.color);
	}

	public static FontSpec withSizeAndColor(FontSpec fontSpec, float size, Color color) {
		return of(fontSpec.fontNames, size, fontSpec.style, color);
	}

	public FontSpec withSize(float size) {
		return withSize(this, size);
	}

	/** Same as {@link #withSize(float)}. */
	public FontSpec atSize(int size) {
		return withSize(size);
	}

	/**
	 * Keeps size and style and replaces the color; null gives the uncolored cache entry.
	 */
	public FontSpec withColor(Color color) {
		return withSizeAndColor(this, size, color);
	}

	public FallbackFontSelector getFontSelector() {
		if (fontSelector == null) {
			fontSelector = new FallbackFontSelector();
			for (final String fontName : fontNames) {
				// Helvetica is one of the standard PDF fonts and is left unembedded; every other
				// name is embedded.
				final boolean embedded = !fontName.equals("Helvetica");
				try {
					final com.lowagie.text.Font font = FontFactory.getFont(fontName, "Identity-H", embedded, size, style, color);
					// Names FontFactory cannot resolve give a font without a BaseFont and are left
					// out, so the selector may end up holding only the two fonts appended below.
					if (font.getBaseFont() != null) {
						normalizeStyle(font);
						fontSelector.addFont(font);
					}
				} catch (ExceptionConverter x) {
					// Only an unsupported-encoding failure is retried, with the default encoding;
					// any other failure propagates.
					if (x.getException() != null && x.getException() instanceof UnsupportedEncodingException) {
						final com.lowagie.text.Font font = FontFactory.getFont(fontName, FontFactory.defaultEncoding, embedded, size, style, color);
						if (font.getBaseFont() != null) {
							normalizeStyle(font);
							fontSelector.addFont(font);
						}
					} else {
						throw x;
					}
				}
			}
			// add optional symbol font
			fontSelector.addFont(FontFactory.getFont(FontFactory.SYMBOL, size, style, color));
			fontSelector.addFont(FontFactory.getFont("STSongStd-Light", "UniGB-UCS2-H", size, style, color));
		}
		return fontSelector;
	}

	private void normalizeStyle(com.lowagie.text.Font itextFont) {
		// Clears the bold and italic flags that the PostScript name of the font already expresses.
		if (!itextFont.isBold() && !itextFont.isItalic()) {
			return;
		}

		final BaseFont baseFont = itextFont.getBaseFont();
		if (baseFont == null) {
			return;
		}

		final int fontType = baseFont.getFontType();
		// Font types other than these three keep their style bits unchanged.
		if (fontType != 0 && fontType != 2 && fontType != 3) {
			return;
		}

		// Example: PostScript name "Arial-BoldMT" with style BOLD clears the bold bit, so the
		// style does not request bold again on a face that is already bold.
		final String name = baseFont.getPostscriptFontName().toLowerCase(Locale.ROOT);
		int bitsToClear = 0;
		if (name.contains("bold")) {
			bitsToClear |= com.lowagie.text.Font.BOLD;
		}
		if (name.contains("italic") || name.contains("oblique")) {
			bitsToClear |= com.lowagie.text.Font.ITALIC;
		}
		itextFont.setStyle(itextFont.getStyle() & ~bitsToClear);
	}

	public FontSpec withHeadingSize() {
		// Size times 1.43 (10 gives 14.3), style replaced by BOLD only, and the color dropped.
		return of(fontNames, size * 1.43f, com.lowagie.text.Font.BOLD);
	}

	public float getSize() {
		return size;
	}

	public float getFontSize() {
		return getSize();
	}

	public List<String> getFontNames() {
		return fontNames;
	}

	public int getStyle() {
		return style;
	}

	/**
	 * Every name is mapped unembedded. Identity-H is set only when a trial load with it succeeds;
	 * otherwise the encoding stays at the BaseFontParameters default. The Symbol and
	 * STSongStd-Light entries mirror the fonts getFontSelector appends.
	 */
	public DefaultFontMapper createFontMapper() {
		final DefaultFontMapper fontMapper = new DefaultFontMapper();
		for (final String fontName : fontNames) {
			final DefaultFontMapper.BaseFontParameters bf = new DefaultFontMapper.BaseFontParameters(fontName);
			bf.embedded = false;
			try {
				FontFactory.getFont(fontName, "Identity-H");
				bf.encoding = "Identity-H";
			} catch (final com.lowagie.text.ExceptionConverter e) {
				if (e.getException() != null && e.getException() instanceof UnsupportedEncodingException) {
					// ok
				} else {
					throw e;
				}
			}
			fontMapper.putName(fontName, bf);
		}

		final DefaultFontMapper.BaseFontParameters bf = new DefaultFontMapper.BaseFontParameters(FontFactory.SYMBOL);
		bf.encoding = "Cp1252";
		bf.embedded = false;
		fontMapper.putName(FontFactory.SYMBOL, bf);

		final DefaultFontMapper.BaseFontParameters bfFS = new DefaultFontMapper.BaseFontParameters("STSongStd-Light");
		bfFS.encoding = "UniGB-UCS2-H";
		bfFS.embedded = false;
		fontMapper.putName("STSongStd-Light", bfFS);

		return fontMapper;
	}

	/**
	 * The style parameter shadows the field. deriveFont applies it together with this spec's size
	 * to the provider's font.
	 */
	public java.awt.Font createAwtFont(int fontIndex, int style) {
		if (fontNames == null || fontNames.isEmpty()) {
			throw new IllegalStateException("no font names");
		} else if (fontIndex < 0 || fontIndex >= fontNames.size()) {
			throw new IllegalStateException("bad font name index");
		}
		return UnitConverter.getFontProvider().getFont(fontNames.get(fontIndex), style).deriveFont(style, size);
	}

	/**
	 * Builds the selector if needed. The result is the base font of the first name that resolved,
	 * or Symbol when no name did.
	 */
	public BaseFont getBaseFont() {
		return getFontSelector().getBaseFont2();
	}

	public int getFontNameCount() {
		return fontNames == null ? 0 : fontNames.size();
	}

}
