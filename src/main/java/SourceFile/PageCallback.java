/*
 * Declares a single-method callback that receives one recognized page.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

public interface PageCallback {
  void accept(AbstractRecognizedPage data);
}
