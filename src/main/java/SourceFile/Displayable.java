package SourceFile;

/**
 * Marks model objects that are shown to the user by name, such as evaluations and categories.
 */
public interface Displayable {
}
