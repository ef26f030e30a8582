/*
 * Runs after a cleanup task finishes: it clears the cached scan directories and the PNG directory,
 * refreshes the application and resets PageFactory, then reports any files that could not be
 * removed. It reads the dialog's failedFiles list and moveToArchive flag, which CleanupTask filled
 * during execute, so it must run after that task.
 */
package SourceFile;

class CleanupFinishedListener implements ActionFinishedListener {
    final PaperCleanupDialog dlg;

    CleanupFinishedListener(PaperCleanupDialog dlg) {
        this.dlg = dlg;
    }

    @Override
    public void actionFinished() {
        ScanDirectories.resetCachedDirs();
        Application.getScanDirectories().clearPngDir();
        Application.refreshAll();
        PageFactory.reset();
        if (!dlg.failedFiles.isEmpty()) {
            // At most ten paths are listed; with 25 failures the message shows ten paths plus a
            // line counting the other 15.
            int maxShowCount = 10;
            final int fileCount = Math.min(dlg.failedFiles.size(), maxShowCount);
            StringBuilder text = new StringBuilder("<html>");
            if (!dlg.moveToArchive) {
                text.append(Messages.getString("paperappcleanupactiondialog.no.delete"));
            } else {
                text.append(Messages.getString("paperappcleanupactiondialog.no.move"));
            }
            text.append("<br/>");

            for (int i = 0; i < fileCount; i++) {
                text.append("<br/>");
                text.append(dlg.failedFiles.get(i).getAbsolutePath());
            }
            if (dlg.failedFiles.size() > maxShowCount) {
                text.append("<br/>");
                // With exactly eleven failures the eleventh path is shown itself instead of a
                // count of one.
                if (dlg.failedFiles.size() == maxShowCount +1 ) {
                    text.append(dlg.failedFiles.get(maxShowCount).getAbsolutePath());
                } else {
                    text.append(Messages.getString("paperappcleanupactiondialog.more.files", dlg.failedFiles.size() - maxShowCount));
                }
            }
            SwingHelpers.showErrorDialog(Messages.getString("paperappcleanupactiondialog.er.title.not.all.deleted"), text.toString());
        }
    }

}
