/*
 * Button handler for a sample solution tab: it builds a PdfPreviewAction from the tab's settings
 * panel, save-file field and sample-solution messages, and starts its preview.
 */
package SourceFile;

import java.awt.event.ActionListener;

class SampleSolutionActionListener implements ActionListener {
    final SampleSolutionTab tab;

    SampleSolutionActionListener(SampleSolutionTab tab) {
        this.tab = tab;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        new PdfPreviewAction(tab.sampleSolutionView, tab.saveFileChooser, PdfPreviewAction.solutionSampleMessages).preview(null);
    }
}
