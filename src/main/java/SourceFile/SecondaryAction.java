/*
 * Companion task of a PDF generation task: its execute does nothing, and it only forwards a
 * progress listener to the task's renderer and, if present, its reprint action.
 */
package SourceFile;

class SecondaryAction extends ActionTask {
final PdfGenerationTask task;

SecondaryAction(PdfGenerationTask task) {
  super();
  this.task = task;
}

@Override
public void execute() {

}

@Override
public String getName() {
  return null;
}

@Override
public DuplexMode progressDialogLevel() {
  return DuplexMode.DELAYED;
}

@Override
public void setProgressListener(ProgressListener listener) {
  task.renderer.setProgressListener(listener);
  if (task.reprintAction != null) {
    task.reprintAction.setProgressListener(listener);
  }
}
}
