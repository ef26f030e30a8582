package SourceFile;

/**
 * The icon sizes of the user interface; the values are those of {@link SwingHelpers}.
 */
public class IconSizes extends SwingHelpers {
}
