/*
 * Rebuilds the view's file lists for each class. For every class it lists the PNG files in that
 * class's classify directory and stores them in filesByClass. A class goes into view.classes only
 * when it has at least one file, so later paging never reaches an empty class. Every grid cell is
 * then blanked so that ShowPageTask can fill it. Progress runs from 0 to 30 across the classes and
 * from 97 to 100 across the cells.
 */
package SourceFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

class LoadDataTask extends ActionTask {

    final VerifyView view;

    LoadDataTask(VerifyView view) {
        this.view = view;
    }

    @Override
    public void execute() {
        // Clearing markValues here drops every mark from an earlier load before the lists are
        // rebuilt.
        view.filesByClass.clear();
        view.markValues.clear();
        view.classes.clear();
        List<? extends AnswerCodeInfo> allClasses = view.getClasses();
        int classCount = allClasses.size();
        int counter = 1;
        List<File> submitList = new ArrayList<>();
        for (AnswerCodeInfo clazz : allClasses) {
            // The counter starts at 1, so the last class reports classCount of classCount.
            fireProgress(counter++, classCount, 0, 30, "Daten laden", "lade Daten");
            File imagePath;
            try {
                imagePath = ScanDirectories.getClassifyDirFor(clazz);
            } catch (IOException e) {
                VerifyView.LOG.log(Level.SEVERE, "", e);
                // A class whose directory cannot be resolved gets no entry in filesByClass at all.
                continue;
            }

            File[] allFiles = imagePath.listFiles(RecFile.pngFilter);
            // listFiles returns null when the path is not a readable directory, and such a class
            // is skipped.
            if (allFiles == null) {
                continue;
            }
            List<File> filesFor = List.of(allFiles);
            // Empty classes still get an empty list in filesByClass but are left out of classes.
            if (filesFor.size() > 0) {
                view.classes.add(clazz);
                submitList.addAll(filesFor);
            }
            view.filesByClass.put(clazz, filesFor);
        }
        submitList.sort(VerifyView.FILE_ORDER);
        for (int i = 0; i < view.cells.length; i++) {
            MarkLabel cell = view.cells[i];
            fireProgress(i, view.cells.length, 97, 100, "Daten laden", "Lade Daten");
            // A null file clears the cell's icon and border and makes the mouse listener ignore
            // the cell.
            cell.showFile(null);
        }
    }

    @Override
    public String getName() {
        return "Daten laden";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }
}
