/*
 * One output document of a print run. It holds the target file, the participants to print, the
 * group returned to the panels on early failure, an optional calibration course and extra files to
 * report with it. rename prefixes the file name and keeps the display name, which toString shows,
 * in step with it.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.util.List;

class PrintTarget {
    List<Course> printJobs;
    List<Course> secondaryJobs;
    File file;
    Course calibrationJob;
    List<File> extraFiles;
    private String displayName;

    public PrintTarget(PrintExamsActionCreator printExamsActionCreator, File file, List printJobs,
                       List singleGroup, Course calibrationJob, List extraFiles) {
        this.file = file;
        this.printJobs = printJobs;
        displayName = file.getName();
        this.secondaryJobs = singleGroup;
        this.calibrationJob = calibrationJob;
        this.extraFiles = extraFiles;
    }

    /**
     * Each call prefixes the current name, so several calls stack and their order matters, as in
     * buildPrintItems.
     */
    public void rename(String prefix) {
        file = Stuff.prefixName(prefix, file);
        displayName = file.getName();
    }

    @Override
    public String toString() {
        return displayName;
    }

    public boolean isQuestionSheet() {
        return false;
    }
}
