/*
 * Holds one image file together with its file name and display text, all read from an
 * ImageParameter entry on construction. The language argument is ignored everywhere. saveFile and
 * saveText change only the in-memory values, while isClosed writes all three back to the entry and
 * returns the store's result. reset clears the values and writes nulls to the entry at once.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;

public class LocalizedFile implements Layoutable, LocalizedResourceStore {
  
  
  private ImageParameter store;
  
  private TextStore entry;
  
  private String fileName;
  
  private File file;
  
  private String displayName;
  
  public LocalizedFile(ImageParameter param, TextStore entry) {
    this.store = param;
    this.entry = entry;
    this.displayName = store.readValue(entry);
    this.fileName = store.readEvaluated(entry);
    this.file = store.readFile(entry);
  }

  
  @Override
  public void saveFile(Language language, File file, String name) {
    this.file = file;
    fileName = name;
  }

  @Override
  public void saveText(Language language, String text) {
    this.displayName = text;
  }

  @Override
  public boolean isClosed() {
    // Persists the file, file name and display name together in a single writeBinaryValue call.
    return store.writeBinaryValue(entry, file, fileName, displayName);
  }

  @Override
  public String getContent(Language language) {
    return fileName;
  }

  /** The stored file's name; the same in every language. */
  public String getName(Language language) {
    return fileName;
  }

  @Override
  public String getTitle(Language language) {
    return displayName;
  }

  @Override
  public String getBasePath() {
    return null;
  }

  @Override
  public File getFile(Language language) {
    return file;
  }

  public File getFile() {
    return getFile(Language.CANONICAL_LANGUAGE);
  }

  @Override
  public String getHeightSpec() {
    return getFile().getAbsolutePath();
  }

  @Override
  public void reset() {
    file = null;
    fileName = null;
    displayName = null;
    // Unlike saveFile and saveText, this writes to the store immediately instead of waiting for
    // isClosed.
    store.writeBinaryValue(entry, null, null, null);
  }
  
  @Override
  public boolean isVisible() {
    // Visible only when a file is set and that file exists on disk.
    return file != null && file.exists();
  }

  @Override
  public String getWidthSpec() {
    return displayName;
  }

  
}
