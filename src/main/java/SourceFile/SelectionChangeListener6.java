/*
 * A notification with no arguments: implementations learn only that the selection changed, not
 * how.
 */
package SourceFile;

/**
 * Callback for selection changes. It has a single method, so a lambda can implement it.
 */
public interface SelectionChangeListener6 {
  void pqsSelectionChanged();
}
