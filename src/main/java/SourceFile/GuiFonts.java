package SourceFile;

/**
 * The fonts of the user interface; the values are those of {@link UiConstants}.
 */
public class GuiFonts extends UiConstants {
}
