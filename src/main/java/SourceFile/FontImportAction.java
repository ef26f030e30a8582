/*
 * Import dialog for TrueType and OpenType font files. In the default project it refuses a name
 * already used by a pending document under the root area, then hands creation to the base dialog.
 */
package SourceFile;

import java.io.File;

import lombok.SneakyThrows;

public class FontImportAction extends DocumentImportDialog {

  public FontImportAction() {
    super("Schrift in Datenbank importieren", new FontImportPanel());
  }

  @Override
  public String getName() {
    return "Importieren";
  }

  @Override
  protected String getSupportedTypes() {
    return "ttf, ttc, otf";
  }

  @Override
  protected String getDocumentType(String path) {
    String mimeType = MimeTypes.getMimeType(new File(path));
    // Falls back to font/ttf when no MIME type is detected for the file.
    if (
        mimeType == null
    ) {
      mimeType = "font/ttf";
    }
    return mimeType;
  }

  @Override
  @SneakyThrows
  protected String create(ProgressReporter2 progress) {
    if (
        Application.isDefaultProject()
    ) {
      // Only pending documents of the root area are compared, and the name match is exact and
      // case-sensitive.
      for (DocumentEntry doc : DocumentEntry.findPending(Area2.getRoot())) {
        if (
            doc.getName()
                .equals(model.getNameText())
        ) {
          throw new DataException(
              "Unter genau diesem Namen existiert bereits eine Web-Schrift.\n" +
                  "Bitte verwenden Sie einen anderen Namen.");
        }
      }
    }
    return super.create(progress);
  }
}
