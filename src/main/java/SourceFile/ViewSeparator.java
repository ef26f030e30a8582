package SourceFile;

/**
 * Separator between the views of a perspective. Like a {@link BlankPage} it has no content; the
 * perspective draws a separator line in its place instead of a view button.
 */
public class ViewSeparator extends BlankPage {
}
