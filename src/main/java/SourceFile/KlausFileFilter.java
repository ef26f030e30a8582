/*
 * File chooser filter that always lets directories through so the user can still browse. Other
 * files are accepted only when they are backup files, or only when their extension equals the
 * localized suffix, and the description follows the same mode.
 */
package SourceFile;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class KlausFileFilter extends FileFilter {
  private boolean backupOnly;

  public KlausFileFilter(boolean backupOnly) {
    this.backupOnly = backupOnly;
  }

  @Override
  public boolean accept(File f) {
    if (f.isDirectory()) {
      return true;
    }
    if (backupOnly) {
      // Backup mode matches on the end of the name, the suffix followed by ".bak", not on the
      // extension.
      return f.getName()
              .endsWith(Messages.getString("klaus.xx.filesuffix") + ".bak");
    }
    String extension = FileChooserField.getFileExtension(f);
    return Messages.getString("klaus.xx.filesuffix").equals(extension);
  }

  @Override
  public String getDescription() {
    if (backupOnly) {
      return Messages.getString("klaus.backup.files");
    }
    return Messages.getString("klaus.files");
  }
}
