package SourceFile;

/**
 * Marks a view that stands as a step in the lists of recognition and job views; the views are
 * handled through {@link HelpTextItem}, so the marker declares no members of its own.
 */
public interface RecoStep {
}
