/*
 * Writes the verification marks back to disk. It walks the marked files in FILE_ORDER and groups
 * consecutive files by the page name parsed from each filename. For each group it loads that
 * page's rec file, stores each file's mark on the matching answer, and saves the page when the
 * next page starts and once after the loop. Files not carrying a classifier label are then
 * handled: WRONG images are copied to the wrongly-classified directory, and the text line of
 * CORRECT images goes to an optional training file. The image and its text file are then deleted.
 * The rec files read are collected for getProcessedFiles.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.VerifyDigitMarkValue;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoPageData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;

class SaveDataTask extends ActionTask {

    final VerifyView view;

    SaveDataTask(VerifyView view) {
        this.view = view;
    }

    private HashSet<File> processedFiles;

    @Override
    public void execute() {
        BufferedWriter writer = null;
        // Training output is written only when dialogs are suppressed, the training box is
        // selected and a path is chosen. FileWriter replaces any existing file there, and if
        // opening it fails the writer stays null and training output is skipped.
        if (SwingHelpers.getSuppressDialogs() && this.view.trainingCheck.isSelected() && this.view.trainingChooser.getSelectedPath() != null) {
            File trainingData = new File(this.view.trainingChooser.getSelectedPath());
            try {
                writer = new BufferedWriter(new FileWriter(trainingData));
            } catch (IOException e) {
                VerifyView.LOG.log(Level.SEVERE, "Could not open file writer for training data", e);
            }
        }
        ScanDirectories ri = Application.getScanDirectories();
        // Only files that received a mark are processed, and unmarked images stay where they are.
        ArrayList<File> allFiles = new ArrayList<>(this.view.markValues.keySet());
        int count = allFiles.size();
        processedFiles = new HashSet<>(count / 3);
        // The page grouping below relies on all files of one page being adjacent in this order.
        allFiles.sort(VerifyView.FILE_ORDER);
        File classifyDirFor = null;
        try {
            // If this fails the directory stays null, and WRONG images are then not copied.
            classifyDirFor = ScanDirectories.getClassifyDirFor(this.view.getWrongClass());
        } catch (IOException e) {
            VerifyView.LOG.log(Level.SEVERE, "Could not determine wrongly classified dir", e);
        }
        int counter = 0;
        AbstractRecognizedPage currentPage = null;
        File currentFile = null;
        String lastPageName = null;
        for (File file : allFiles) {
            fireProgress(counter++, count, "Erkennungsdaten sichern", "Sichere Daten");
            // Names have the form page_question_answer.png, where the greedy first group keeps
            // inner underscores. For example, "a_b_12_-3.png" gives page "a_b", question "12" and
            // answer -3. A name that does not match is left unchanged, and parseInt then throws
            // NumberFormatException.
            String pageName = file.getName().replaceAll("^(.*)_([0-9]+)_([\\-0-9]+)\\.png$", "$1");
            String questionName = file.getName().replaceAll("^(.*)_([0-9]+)_([\\-0-9]+)\\.png$", "$2");
            int answer = Integer.parseInt(file.getName().replaceAll("^(.*)_([0-9]+)_([\\-0-9]+)\\.png$", "$3"));
            // A new page starts for the first file and whenever the page name differs under
            // collation from the last page loaded.
            boolean newFile = currentPage == null || !Messages.equalsCollated(pageName, lastPageName);
            if (newFile) {
                // The previous page is saved before switching. If that save fails, this file is
                // skipped while currentPage and lastPageName stay the same, so the next file tries
                // the save again.
                if (!saveRecoFile(currentPage, currentFile)) {
                    continue;
                }
                currentPage = null;
                currentFile = ri.findRecByName(pageName);
                // currentPage is already null here, so the next file starts a new lookup, and this
                // file is left on disk.
                if (currentFile == null) {
                    VerifyView.LOG.log(Level.SEVERE, "Could not find reco file for " + file);
                    continue;
                }
                try {
                    currentPage = RecFile.readRecoPage(currentFile);
                } catch (InvalidClassException e) {
                    VerifyView.LOG.log(Level.SEVERE, "Incompatible rec file: " + currentFile);
                    ErrorReporter.reportError(Messages.getString("reco.er.incompatible.rec", currentFile), null, false, null, getClass());
                    // After a read failure currentPage stays null, so the file is skipped and the
                    // next file triggers another load.
                    continue;
                } catch (ClassNotFoundException | IOException e) {
                    VerifyView.LOG.log(Level.SEVERE, "", e);
                    ErrorReporter.reportError(Messages.getString("reco.er.could.not.load.rec", currentFile, e.getMessage()), null, false, null, getClass());
                    continue;
                }
                // Only rec files that were read successfully are recorded.
                processedFiles.add(currentFile);
                lastPageName = pageName;
            }
            VerifyDigitMarkValue verifyDigitMarkValue = this.view.markValues.get(file);
            // The mark is stored only on pages of type RecoPageData, and the file handling below
            // runs either way.
            if (currentPage instanceof RecoPageData) {
                RecoPageData rpd = (RecoPageData) currentPage;
                rpd.getQuestion(questionName).getAnswer(answer).setDigitMarkValue(verifyDigitMarkValue);
            }
            // Files still carrying a classifier label stay in place, and only files with other
            // marks are copied, exported and deleted.
            if (verifyDigitMarkValue != VerifyDigitMarkValue.SVM_CLASSIFIED &&
                    verifyDigitMarkValue != VerifyDigitMarkValue.NN_CLASSIFIED) {
                File parentFile = file.getParentFile();
                String name = file.getName();
                if (verifyDigitMarkValue == VerifyDigitMarkValue.WRONG && classifyDirFor != null) {
                    try {
                        String base = FileSelector.removeExtension(name);
                        String extension = FileSelector.extractExtension(name);
                        Stuff.copyFile(file, new File(classifyDirFor, name));
                        // The companion large image is named base + ".large." + extension, next to
                        // the original.
                        String largeFileName = base + ".large." + extension;
                        Stuff.copyFile(new File(parentFile, largeFileName),
                                new File(classifyDirFor, largeFileName));
                    } catch (IOException e) {
                        // A copy failure is only logged, and the image is still deleted below.
                        VerifyView.LOG.log(Level.SEVERE, "OK, at least I tried.");
                    }
                }
                // The text side file is the full image name plus ".txt", e.g. "x.png.txt".
                File textFile = new File(parentFile, name + ".txt");
                // Only the first line of the text file is appended, and the writer is flushed
                // after each line.
                if (writer != null && verifyDigitMarkValue == VerifyDigitMarkValue.CORRECT && textFile.exists()) {
                    try {
                        BufferedReader reader = Stuff.openReader(textFile);
                        String line = reader.readLine();
                        if (line != null) {
                            writer.write(line);
                            writer.write("\n");
                            writer.flush();
                        }
                        reader.close();
                    } catch (IOException e) {
                        VerifyView.LOG.log(Level.SEVERE, "OK, at least I tried.");
                    }
                }
                // Deleting the image and its text file means the next LoadDataTask no longer lists
                // them.
                if (file.exists() && !file.delete()) {
                    VerifyView.LOG.log(Level.SEVERE, "OK, at least I tried.");
                }
                if (textFile.exists() && !textFile.delete()) {
                    VerifyView.LOG.log(Level.SEVERE, "OK, at least I tried.");
                }
            }
        }
        // Saves the last page, which the save inside the loop only reaches when a later page
        // begins.
        saveRecoFile(currentPage, currentFile);

        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                VerifyView.LOG.log(Level.SEVERE, "OK, at least I tried.");
            }
        }
    }

    /**
     * Returns true when there is nothing to save (either argument null) or the write succeeds, and
     * returns false only after reporting a write IOException.
     */
    private boolean saveRecoFile(AbstractRecognizedPage recoPage, File recoFile) {
        if (recoFile != null && recoPage != null) {
            try {
                RecFile.writeRecoPage(recoFile, recoPage);
            } catch (IOException e) {
                ErrorReporter.reportError(Messages.getString("reco.er.could.not.save.reco.result.file", recoFile), null, false, null, getClass());
                return false;
            }
        }
        return true;
    }

    /**
     * Null until execute has run.
     */
    HashSet<File> getProcessedFiles() {
        return processedFiles;
    }

    @Override
    public String getName() {
        return "Daten sichern";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }
}
