/*
 * Does the work of the cleanup dialog: it either deletes the recognition files the dialog lists,
 * or moves the input directory's top-level entries into the dialog's archive directory. The
 * dialog's failedFiles is cleared first, then every file that cannot be deleted or moved is added
 * to it for the finished listener to report. Scan counts are recomputed at the end in both modes.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CleanupTask extends ActionTask {
    final PaperCleanupDialog dlg;

    CleanupTask(PaperCleanupDialog dlg) {
        this.dlg = dlg;
    }

    @Override
    public void execute() {
        dlg.failedFiles.clear();
        if (!dlg.moveToArchive) {
            for (File file : dlg.listRecFiles(false)) {
                if (!file.delete()) {
                    dlg.failedFiles.add(file);
                }
            }
        } else {
            // Passing false reuses the timestamped directory the dialog picked and showed in
            // doAction, so files land in the folder the user saw.
            File archiveDir = dlg.getArchiveDir(false);
            if (!archiveDir.exists()) {
                archiveDir.mkdirs();
            }
            // assemble directory tree
            List<File> fileList = dlg.listInputFiles(false);
            // Directory paths are recorded before the move because afterwards nothing exists at
            // those paths.
            List<File> dirList = new ArrayList<>(fileList.size());
            for (File input : fileList) {
                if (input.isDirectory()) {
                    dirList.add(new File(input.getAbsolutePath()));
                }
            }

            moveFiles(archiveDir, fileList);


            for (File dir : dirList) {
                // recreate the directories that were moved into the archive
                dir.mkdir();
            }
        }

        Application.getScanDirectories().recountAll();
    }

    private void moveFiles(File archiveDir, List<File> fileList) {
        for (File input : fileList) {
            try {
                if (!Stuff.moveFile(input, new File(archiveDir, input.getName()))) {
                    dlg.failedFiles.add(input);
                }
            } catch (IOException e) {
                dlg.failedFiles.add(input);
            }
        }
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    @Override
    public String getName() {
        return Messages.getString("reco.bt.clean.up.src.dir");
    }
}
