/*
 * Lists the supported text encodings (UTF-8, ISO-8859-15 and Windows-1252), each with a display
 * label, a Java charset name and a database id. The preference "user.text_encoding" is read
 * through fromName, which falls back to UTF-8 for empty or unknown values. Each Charset is
 * resolved on first use and cached in its constant.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.nio.charset.Charset;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public enum TextEncoding implements Identifiable {
	UTF_8("UTF-8", "UTF-8", "utf_8"), ISO_8859_15("ISO-8859-15 (Latin-9/Westeuropäisch)", "ISO-8859-15", "iso_8859_15"),
	CP_1252("Windows-1252 (ANSI)", "CP1252", "cp_1252");

	private final String displayName;
	private final String charsetName;
	private String dbId;
	private Charset charset;

	TextEncoding(@NonNls String name, @NonNls String charsetName, @NonNls String dbId) {
		this.displayName = name;
		this.charsetName = charsetName;
		this.dbId = dbId;
	}

	public static TextEncoding loadFromSettings() {
		return fromName(Settings.getString("user.text_encoding"));
	}

	public String getCharsetName() {
		return charsetName;
	}

	public Charset getCharset() {
		if (charset == null) {
			// Resolved lazily and kept in the constant, so later calls reuse the same Charset.
			charset = Charset.forName(charsetName);
		}
		return charset;
	}

	@Override
	public String toString() {
		return displayName;
	}

	public static TextEncoding getDefault() {
		return UTF_8;
	}

	@Nullable
	public static TextEncoding fromCharset(Charset charset) {
		// Compares Charset objects by equality and returns null when none of the three matches.
		return StreamEx.of(TextEncoding.values()).filterBy(TextEncoding::getCharset, charset).findFirst().orElse(null);
	}

	public static TextEncoding fromName(String charsetName) {
		if (Stuff.isNullOrEmpty(charsetName))
			return getDefault(); // defaultwert
		for (TextEncoding enc : TextEncoding.values()) {
			// Matches against Charset's canonical name, not charsetName; CP_1252 therefore matches
			// "windows-1252", not "CP1252".
			if (enc.getCharset().name().equals(charsetName))
				return enc;
		}
		return getDefault();
	}

	@Override
	public String getDbId() {
		return dbId;
	}

	@Override
	public String getDisplayName() {
		// Returns the constant's name, such as UTF_8, while toString returns the human-readable
		// label.
		return name();
	}
}
