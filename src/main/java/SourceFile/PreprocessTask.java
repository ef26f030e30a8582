/*
 * Runs a chain of ScanPreprocessStep objects over the image files of scanDir. Step i reads scanDir
 * when i is 0 and "preprocessing(i-1)" otherwise. It writes to "preprocessing i" inside scanDir,
 * or to finalDir for the last step. The first step moves each original to movedDir, and later
 * steps delete their intermediate input files and folder. Afterwards the scan input directory is
 * set back to scanDir. All setters must be called before execute.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

public class PreprocessTask extends ActionTask {
    private static Logger logger = Logger.getLogger(PreprocessTask.class.getName());
    private List<ScanPreprocessStep> steps;
    private File scanDir;
    private File finalDir;
    private File movedDir;
	private String prefix;

    @Override
	public void execute() throws DataException {
        fireProgress(0, "Vorverarbeitung von Bilddateien", "Starte");

        int steps2 = steps.size();

        // With three steps: 0 goes scanDir to preprocessing0, 1 goes preprocessing0 to
        // preprocessing1, 2 goes preprocessing1 to finalDir; one step writes straight to finalDir,
        // and an empty list only resets the input directory.
        for (int i = 0; i < steps2; i++) {
            File outputDir;
			if (i == steps2 - 1) {
				outputDir = finalDir;
			} else {
                outputDir = new File(scanDir, "preprocessing" + i);

                if (!Stuff.directoryExists(outputDir)) {
                    outputDir.mkdir();
                    // mkdir's return value is not used; the folder's existence is checked again
                    // instead.
                    if (!Stuff.isDirectory(outputDir)) {
                        throw new DataException("Konnte den Ordner für die Vorverarbeitung nicht anlegen: " + outputDir.getName());
                    }
                }
            }

			File inputDir;
            if (i == 0) {
                inputDir = scanDir;
            } else {
                inputDir = new File(scanDir, "preprocessing" + (i - 1));
			}
			ScanPreprocessStep singlePreprocessStep = steps.get(i);

			// listFiles returns null when the folder is missing or cannot be read, which aborts
			// the task.
			File[] listFiles = inputDir.listFiles(RecFile.imageFileFilter);
            if (listFiles == null) {
                throw new DataException("Fehler beim Vorverarbeiten");
            }

			for (int j = 0; j < listFiles.length; j++) {
				File file = listFiles[j];

				// Only regular files are processed, moved or deleted; anything else stays where it
				// is.
				if (file.isFile()) {
					String fileName = file.getName();
					fireProgress(j + 1, listFiles.length, "Vorverarbeitung der Scans", singlePreprocessStep.getStepName() + ": " + fileName);
					// Every step adds the prefix again, e.g. prefix "A" turns "s1.tif" into
					// "A_s1.tif" after step 0 and "A_A_s1.tif" after step 1.
					File outFile = new File(outputDir, prefix + "_" + fileName);
					singlePreprocessStep.processFile(file.getAbsolutePath(), outFile.getAbsolutePath());

                    // Originals are moved out only after the first step has read them; later
                    // inputs are intermediates and are deleted.
                    if (i == 0) {
                        // move original files
                        try {
                            Stuff.moveFile(file, new File(movedDir, fileName));
                        } catch (IOException e) {
                            throw new DetailedException("Datei bewegen fehlgeschlagen: " + fileName, e);
						}
					} else {
                        file.delete();
					}
				}
			}

			if (i > 0) {
				// Removes the intermediate folder once it is drained; File.delete does nothing on
				// a folder that still has entries.
				inputDir.delete();
			}
		}

        try {
            Application.getScanSettings().setInputDir(scanDir);
        } catch (IOException e) {
			throw new DataException("Konnte Scanverzeichnis nicht neu setzen auf: " + scanDir.getName(), e);
        }
    }

    @Override
	public String getName() {
		return "Dateien vorverarbeiten";
    }

    @Override
	public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
	}

    public void setSteps(List<ScanPreprocessStep> steps) {
        this.steps = steps;
    }

    public void setScanDir(File scanDir) {
        this.scanDir = scanDir;
    }

    /**
     * Creates the folder when missing and returns whether it can be written.
     */
    public boolean setFinalDir(File outputDir) {
        finalDir = outputDir;
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        return outputDir.canWrite();
	}

    public boolean setMovedDir(File movedDir) {
        this.movedDir = movedDir;
        if (!movedDir.exists()) {
            movedDir.mkdirs();
        }
        return movedDir.canWrite();
    }

    @Override
    public boolean cancelable() {
        // No checkCanceled calls occur in execute, which matches this returning false.
        return false;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
