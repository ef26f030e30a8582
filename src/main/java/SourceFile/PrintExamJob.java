/*
 * Per-item step of the print task. For each PrintTarget it picks the file the questionnaire is
 * generated into and settles the calibration file. It then hands the item to the owning creator's
 * normal or to-file print path and republishes the collected generatedFiles as results. The
 * calibration file and its temporary flag are fields, so one calibration PDF is reused by later
 * items. The task's cleanUp calls deleteCalibrationFile after all items finish.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

class PrintExamJob extends ParameterizedAction {
    final PrintExamsActionCreator owner;

    PrintExamJob(PrintExamsActionCreator printExamsActionCreator) {
        owner = printExamsActionCreator;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute() throws DataException {
        // The current element of the PrintTarget list that createTask passed to the task's apply.
        PrintTarget item = (PrintTarget)getValue();
        if (item.isQuestionSheet()) {
            // Nothing is generated for question sheet targets; their path is only added to the
            // results.
            owner.generatedFiles.add(item.file.getAbsolutePath());
            owner.progressTask.setResultFiles(owner.generatedFiles.stream().map(ResultFile::new).toList());
            return;
        }

        File tempQuestionnaire;
        // In every mode other than ONE_MERGED the generator writes straight to the item's file.
        // That is how printItemNormal and copyToOutput tell, by comparing the two files, whether a
        // merge or copy still has to follow.
        if (owner.printOptions.getPdfMode() == PdfCompositionMode.ONE_MERGED) {
            // file gets printed, then loaded again and saved in the desired source
            try {
                tempQuestionnaire = TempFiles.createTempFile("questionnaire_tmp_", "pdf");
            } catch (IOException e) {
                owner.showError(Messages.getString("generic.could.not.create.tempfile"));
                PrintExamsActionCreator.LOG.log(Level.SEVERE, "creating tmp file", e);
                // Only this item is skipped. Its secondary participants are returned to the
                // panels, and the task carries on with the next item.
                KlausApplication.addPerspectivePanels(item.secondaryJobs);
                return;
            }
        } else {
            tempQuestionnaire = item.file;
        }

        // No calibration is done in PDF form mode or when the item has no calibration course.
        // Clearing the field here also means a later item that needs calibration creates a new
        // file.
        if (owner.isPdfFormMode() || item.calibrationJob == null) {
            calibrationFile = null;
        } else {

            // Created only for the first item that needs it and reused afterwards. printItemNormal
            // writes the calibration sheet only while this file is missing or empty.
            if (calibrationFile == null) {
                calibrationFile = createCalibrationFile(item.file, item.secondaryJobs);
            }
        }

        if (owner.mode == OutputMode.NORMAL) {
            owner.printItemNormal(item, calibrationFile, tempQuestionnaire);
        } else {
            owner.printItemToFile(item, tempQuestionnaire);
        }
        // Republished after every item, so the result list grows as the items finish.
        owner.progressTask.setResultFiles(owner.generatedFiles.stream().map(ResultFile::new).toList());
    }

    @Override
    public String getName() {
        return Messages.getString("printexam.ti.short");
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    public String describeItem(PrintTarget o) {
        return null;
    }

    @Override
    public String check(Object o) {
        return describeItem((PrintTarget)o);
    }

    /**
     * State shared across items. calibrationTemp records whether the current calibration file is a
     * temporary one, which decides whether cleanup deletes it.
     */
    private File calibrationFile;
    private boolean calibrationTemp;
    private File createCalibrationFile(File cfgfile, List<Course> participants) throws DataException {
        // For EXTRA_DOCUMENT the calibration sheet is a named file of its own. Its name comes from
        // the folder-name option with ".pdf" ensured and is made valid by toValidFileName. It is
        // placed in the chosen folder, or in the folder of the chosen file: "calib" with
        // /out/exam.pdf gives /out/calib.pdf. Other positions use a temporary file that is later
        // merged into the output.
        if (owner.printOptions.getNamingScheme() == CalibrationPosition.EXTRA_DOCUMENT) {
            String calibname = owner.printOptions.getFolderName();
            calibname = owner.ensurePdfExtension(calibname);
            File configFile = cfgfile;
            if (!configFile.isDirectory()) {
                configFile = configFile.getParentFile();
            }
            calibrationTemp = false;
            return new File(configFile, Stuff.toValidFileName(calibname));


        } else {
            try {
                File tf = TempFiles.createTempFile("calibration_tmp_", "pdf");
                calibrationTemp = true;
                return tf;
            } catch (IOException e) {
                PrintExamsActionCreator.LOG.log(Level.SEVERE, "creating tmp file", e);
                KlausApplication.addPerspectivePanels(participants);
                // Participants are released before rethrowing, and the DataException ends this
                // item's execute.
                throw new DataException(Messages.getString("generic.could.not.create.tempfile"));
            }
        }
    }

    void deleteCalibrationFile() {
        // Only temporary calibration files are removed; a file named as an extra document stays as
        // user output.
        if (calibrationTemp && calibrationFile != null) {
            if (!calibrationFile.delete()) {
                PrintExamsActionCreator.LOG.log(Level.SEVERE, "could not deletie calibration file");
            }
        }
    }
}
