/*
 * Open-file setting for a LogoChooser: it filters the dialog with the MimeTypes file filter, shows
 * an ImagePreview beside the file list and calls chooser.chooseFile on submit.
 */
package SourceFile;

import javax.swing.JFileChooser;

class OpenFileChooser extends ScanInputFileSetting {

  public OpenFileChooser(LogoChooser chooser) {
    super(FileDialogMode.OPEN_FILE, null, chooser.getHelpKey());
    setSubmitListener(()->{chooser.chooseFile();});
  }

  @Override
  protected void configureFilters(JFileChooser dialog) {
    dialog.setFileFilter(MimeTypes.getFileFilter());
  }

  @Override
  protected void customizeChooser(JFileChooser dialog) {
    ImagePreview accessory = new ImagePreview(dialog);
    dialog.setAccessory(accessory);
  }

}
