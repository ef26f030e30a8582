package SourceFile;

import java.awt.Font;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies fonts by name and lists sans-serif and serif font names.
 */
public interface FontProvider2 {

    boolean isAvailable();

    List<String> getSansSerifFonts(@Nullable Object fontName);

    List<String> getSerifFonts(@Nullable Object fontName);

	Font getFont(String fontName, int size);

	/** Same as {@link #isAvailable()}: the provider can supply its fonts. */
	default boolean isEnabled() {
		return isAvailable();
	}

	/** Whether fonts can be chosen by name on this platform: the provider is available. */
	default boolean supportsFonts() {
		return isAvailable();
	}

	/**
	 * Whether texts use the one font chosen in their settings: where fonts can be chosen, see
	 * {@link #supportsFonts()}; else the fonts of the evaluation are used.
	 */
	default boolean useSingleFont() {
		return supportsFonts();
	}

	/** The font names for the template font, see {@link #getSerifFonts(Object)}. */
	default List<String> getFontFamilies(@Nullable Object fontName) {
		return getSerifFonts(fontName);
	}

	/** The font names that the evaluation's texts use, see {@link #getSerifFonts(Object)}. */
	default List<String> getFonts(Evaluation evaluation) {
		return getSerifFonts(evaluation);
	}
}
