package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;

public interface ExportHandler {
  /**
   * Returns a String for each exported page; overwrite decides whether an existing target may be
   * replaced.
   */
  String exportPage(AbstractRecognizedPage ar, File target, boolean overwrite);

  void cleanUp();

  void processFile(File generatedFile);

}
