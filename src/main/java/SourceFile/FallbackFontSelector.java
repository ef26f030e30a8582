/*
 * Splits a string into a Phrase of Chunks, each Chunk holding a run of consecutive characters that
 * share the first font in the list able to draw them. Characters that no font has are replaced by
 * U+FFFD, drawn in the first font that has it, or dropped if none does. process walks the
 * characters, handling surrogate pairs inline and passing single characters to appendChar. Both
 * paths call switchFont, which flushes the pending buffer into a Chunk whenever the chosen font
 * index changes. The buffer and the current font index are passed along as arguments and return
 * values rather than kept in fields.
 */
package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Utilities;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontSelector;

/** Selects a font per character and substitutes U+FFFD for characters no font can show. */
public class FallbackFontSelector extends FontSelector {

	/**
	 * Returns the base font of the first added font; with no fonts it throws instead of failing on
	 * get(0).
	 */
	public BaseFont getBaseFont2() {
		if (fonts.size() == 0) {
			throw new IndexOutOfBoundsException("No font is defined.");
		}
		return fonts.get(0).getBaseFont();
	}

	@Override
	public Phrase process(final String text) {
		final int fSize = fonts.size();
		if (fSize == 0) throw new IndexOutOfBoundsException("No font is defined.");
		final char cc[] = text.toCharArray();
		final int len = cc.length;
		final StringBuilder sb = new StringBuilder();
		int currentFont = -1;
		final Phrase ret = new Phrase();
		for (int k = 0; k < len; ++k) {
			final char c = cc[k];
			// Line breaks need no glyph, so they join the pending run without a font lookup.
			if (c == '\n' || c == '\r') {
				sb.append(c);
				continue;
			}
			// A surrogate pair is tested as one code point; on success both halves go into the
			// buffer and k skips past the low surrogate.
			if (Utilities.isSurrogatePair(cc, k)) {
				final int u = Utilities.convertToUtf32(cc, k);
				boolean ok = false;
				for (int f = 0; f < fSize; ++f) {
					final Font font = fonts.get(f);
					try {
						if (font.getBaseFont().charExists(u)) {
							currentFont = switchFont(currentFont, sb, ret, f);
							sb.append(c);
							++k;
							sb.append(cc[k]);
							ok = true;
							break;
						}
					} catch (final ArrayIndexOutOfBoundsException e) {
						// treat the character as missing in this font
					}
				}
				// One U+FFFD stands in for both halves, so k still has to skip the low surrogate.
				if (!ok) {
					currentFont = appendReplacement(fSize, currentFont, sb, ret);
					++k;
				}
				continue;
			}
			currentFont = appendChar(fSize, sb, currentFont, ret, c);
		}
		// Flushes the last run. If no font was ever chosen, for example text "\n", the first font
		// is used.
		if (sb.length() > 0)
			ret.add(new Chunk(sb.toString(), fonts.get(currentFont == -1 ? 0 : currentFont)));
		return ret;

	}

	private int appendChar(final int fSize, final StringBuilder sb, int currentFont, final Phrase ret, final char c) {
		boolean ok;
		ok = false;
		for (int f = 0; f < fSize; ++f) {
			final Font font = fonts.get(f);
			try {
				if (font.getBaseFont().charExists(c)) {
					currentFont = switchFont(currentFont, sb, ret, f);
					sb.append(c);
					ok = true;
					break;
				}
			} catch (final ArrayIndexOutOfBoundsException e) {
				// treat the character as missing in this font
			}
		}
		if (!ok) {
			currentFont = appendReplacement(fSize, currentFont, sb, ret);
		}
		return currentFont;
	}

	/**
	 * Emits the buffer as a Chunk in the previous font only when the index changes. Example: "ab"
	 * resolved to font 0, then "c" found only in font 1, gives Chunk "ab"/font 0, an empty buffer,
	 * and a return of 1. With currentFont -1 the buffer, which can only hold line breaks, is kept
	 * so it joins the first real run.
	 */
	private int switchFont(int currentFont, final StringBuilder sb, final Phrase ret, final int f) {
		if (currentFont != f) {
			if (sb.length() > 0 && currentFont != -1) {
				ret.add(new Chunk(sb.toString(), fonts.get(currentFont)));
				sb.setLength(0);
			}
			currentFont = f;
			return currentFont;
		}
		return currentFont;
	}

	/**
	 * Tries the fonts in order for U+FFFD; if none has it, nothing is appended and the current
	 * font index comes back unchanged.
	 */
	private int appendReplacement(final int fSize, int currentFont, final StringBuilder sb, final Phrase ret) {
		for (int f = 0; f < fSize; ++f) {
			final Font font = fonts.get(f);
			try {
				if (font.getBaseFont().charExists('\ufffd')) {
					currentFont = switchFont(currentFont, sb, ret, f);
					sb.append('\ufffd');
					break;
				}
			} catch (final ArrayIndexOutOfBoundsException e) {
				// treat the character as missing in this font
			}
		}
		return currentFont;
	}

}
