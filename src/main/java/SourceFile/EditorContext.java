package SourceFile;

/**
 * Told by an editor's fields when one of their values changes, so that the editor can take it
 * over; see {@link ValueChangeListener}.
 */
@FunctionalInterface
public interface EditorContext extends ValueChangeListener {
}
