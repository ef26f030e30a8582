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
}
