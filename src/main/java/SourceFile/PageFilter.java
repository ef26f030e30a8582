package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

/**
 * Represents a filter that is applied to a recognized page before it is
 * written.
 *
 * Implementations have the possibility to correct the filled form. For
 * example set the id to -1 to indicate that the correct course has not been
 * found.
 *
 */
public interface PageFilter {
  /**
   * Runs on the page just before writePage stores it and may change it in place.
   */
  void accept(AbstractRecognizedPage page);
}
