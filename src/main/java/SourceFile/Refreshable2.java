/*
 * Callback that the export task invokes once all its saving has completed.
 */
package SourceFile;

public interface Refreshable2 {
  public void refresh();
}
