/*
 * Copies the shared file chooser's current selection into the step's pdfFile each time the chooser
 * fires an action, for later validation.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileChooserActionListener implements ActionListener {
    final PdfSelectionStep step;

    FileChooserActionListener(PdfSelectionStep step) {
        this.step = step;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        step.pdfFile = PdfSelectionStep.fileChooser.getSelectedFile();
    }
}
