/*
 * First wizard step, which lets the user pick the questionnaire PDF and validates it. onEnter
 * decides which file the step holds. getErrorMessage2 checks that file and caches the parsed
 * document in the shared data. The PdfImportTask returned by getAction reads lastPath to decide
 * whether to rebuild. The file chooser is static, so all steps share one and each new step rebinds
 * its listener.
 */
package SourceFile;

import com.sun.pdfview.PDFFile;

import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.logging.Logger;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class PdfSelectionStep extends WizardStep<QuestionnaireDocument> {
    private static final Logger logger = Logger.getLogger(PdfSelectionStep.class.getName());

    /**
     * Shared by all instances; its listener points at the most recently constructed step.
     */
    static ScanInputFileSetting fileChooser = new ScanInputFileSetting(FileDialogMode.OPEN_FILE, "pdf", "userpdf");
    /**
     * File to validate, set by the chooser listener or in onEnter.
     */
    File pdfFile;
    private JLabel label;
    EvaluationXml helper;
    /**
     * Path whose PDF is already parsed into data; null forces a reload and a rebuild.
     */
    String lastPath;

    public PdfSelectionStep() {
        fileChooser.setActionListener(new FileChooserActionListener(this));
    }

    @Override
    public String getTitle() {
        return "Schritt 1 von 3: Fragebogen-PDF wählen";
    }

    @Override
    public Component createComponent() {
        // Before the wizard supplies data, the label shows only the term name.
        if (this.data != null) {
            label = ComponentFactory.createLabel(Course.getTermName() + ": " + data.store.getDisplayName());
        } else {
            label = ComponentFactory.createLabel(Course.getTermName() + ": ");
        }

        MigPanel fileChoosePanel = new MigPanel(new LC().wrapAfter(2));
        fileChoosePanel.add(label, new CC().spanX().push().grow());
        fileChoosePanel.add(fileChooser.getLabel());
        fileChoosePanel.add(fileChooser.chooseWithSwingChooser());
        return fileChoosePanel;
    }

    @Override
    public void onEnter() {
        if (this.data != null) {
            // Created on the first visit that has data, and reused on later visits.
            if (helper == null) {
                helper = new EvaluationXml(data.language);
            }

            // lastPath keeps the path whose PDF the data already holds, so validation can skip
            // reloading it; the step takes that file unless it already holds it.
            lastPath = data.filePath;
            if (pdfFile == null || !Messages.equalsCollated(pdfFile.getAbsolutePath(), data.filePath)) {
                if (data.filePath != null) {
                    pdfFile = new File(data.filePath);
                } else if (fileChooser.getSelectedFile() != null) {
                    pdfFile = fileChooser.getSelectedFile();
                } else {
                    pdfFile = null;
                }
            }

            // The label exists only after createComponent has run.
            if (label != null) label.setText(Course.getTermName() + ": " + data.store.getDisplayName());
        }
    }

    @Override
    public String getErrorMessage2() {
        if (pdfFile == null) {
            // Clearing lastPath makes the import task rebuild once a file is picked.
            lastPath = null;
            return "Es wurde kein PDF-Dokument gewählt.";
        }

        // Recorded before the checks, so the chosen path is kept even when validation fails.
        data.filePath = pdfFile.getAbsolutePath();

        // Skips reparsing when a document is already loaded for the same path.
        if (data.pdfFile != null && lastPath != null && Messages.equalsCollated(lastPath, data.filePath)) return null;

        try {
            try (RandomAccessFile raf = new RandomAccessFile(pdfFile, "r")) {
                try (FileChannel channel = raf.getChannel()) {
                    // The whole file is read into memory, with its size cast to int.
                    ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
                    channel.read(buffer);

                    PDFFile document = new PDFFile(buffer);
                    if (document.getNumPages() > 127) {
                        return "Das PDF-Dokument darf maximal 127 Seiten lang sein.";
                    }
                    for (int n = 0; n < document.getNumPages(); n++) {
                        Rectangle2D bounds = document.getPage(n).getBBox();
                        // Each page box must match the preview page size in both height and width,
                        // within half a unit converted to points.
                        float calibrationError = UnitConverter.toPoints(0.5f);
                        if (Math.abs(bounds.getHeight() - PdfPreview.pageHeight) > calibrationError ||
                                Math.abs(bounds.getWidth() - PdfPreview.pageWidth) > calibrationError) {
                            return "Alle Seiten des PDF-Dokuments müssen das Format DIN A4 haben.";
                        }
                    }
                    // Stored only after every check passes; returning null means no error.
                    data.pdfFile = document;
                    return null;
                }
            }
        } catch (IOException e) {
            // Any read or parse failure is reported as an invalid PDF.
            return "Die gewählte Datei ist kein gültiges PDF-Dokument.";
        }
    }

    @Override
    public ActionTask getAction() {
        return new PdfImportTask(this);
    }
}
