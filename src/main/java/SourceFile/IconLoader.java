package SourceFile;

/**
 * Loads the program's icons and images from its resources; the loading itself is that of
 * {@link ImageLoader}, under the name that the views use.
 */
public class IconLoader extends ImageLoader {
}
