package SourceFile;

/**
 * Marker interface.
 */
public interface LanguageSelectionMarker {
}
