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

  /**
   * Same as {@link #exportPage(AbstractRecognizedPage, File, boolean)}: the text shown for the page.
   */
  default String describe(AbstractRecognizedPage page, File file, boolean detailed) {
    return exportPage(page, file, detailed);
  }

  /**
   * Same as {@link #exportPage(AbstractRecognizedPage, File, boolean)}: the text that locates a
   * problem page in the log.
   */
  default String describeLocation(AbstractRecognizedPage page, File file, boolean detailed) {
    return exportPage(page, file, detailed);
  }

  /**
   * Same as {@link #exportPage(AbstractRecognizedPage, File, boolean)}, run ahead so that the text
   * for the page is at hand when it is shown.
   */
  default String check(AbstractRecognizedPage page, File file, boolean detailed) {
    return exportPage(page, file, detailed);
  }

  /**
   * Same as {@link #processFile(File)}: forgets what is known about the file after it changed.
   */
  default void update(File file) {
    processFile(file);
  }

}
