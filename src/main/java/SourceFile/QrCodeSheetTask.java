/*
 * Writes one PDF per selected course into the owner's target directory. It names each file from
 * the database's file-name pattern, reports progress per course and registers the written files as
 * the task's results.
 */
package SourceFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class QrCodeSheetTask extends ActionTask {

  final QrCodeSheetAction owner;

  QrCodeSheetTask(QrCodeSheetAction owner) {
    this.owner = owner;
  }

  @Override
  public void execute() throws DetailedException {
    List<ResultFile> rfList = new ArrayList<>();
    Evaluation db = Application.getDatabase();
    FileNameBuilder builder =
        new FileNameBuilder(QrTokenSheetType.fileNamePattern.resolve(db), PathMode.EXAM);
    int counter = 0;
    // The owner's value is cast unchecked; it is expected to hold the Course list that check
    // accepted.
    List<Course> selectedItems = (List<Course>) owner.value;

    for (Course course : selectedItems) {

      // The counter is 0-based, so the first course reports progress 0 of n.
      fireProgress(counter++, selectedItems.size(), course.getName15(), course.getName15());

      File file1 = owner.getTargetDirectory();
      File file2 = new File(file1, builder.buildExamPath(course, file1) + ".pdf");

      try (FileOutputStream os = new FileOutputStream(file2)) {
        PdfDocumentFactory.createDefaultPdf(os, course);
        rfList.add(new ResultFile(file2));
      } catch (IOException ioex) {
        throw new DetailedException("Datei konnte nicht geschrieben werden.", ioex);
      }
    }
    setResultFiles(rfList);
  }

  @Override
  public String getName() {
    return owner.getName();
  }

  @Override
  public String getImageIconName() {
    return owner.getSubtitle();
  }

  @Override
  public DuplexMode progressDialogLevel() {
    return DuplexMode.SINGLE;
  }

}
