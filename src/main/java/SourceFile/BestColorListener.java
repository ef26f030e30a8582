/*
 * Writes the color currently chosen in the tab's best color chooser to the best-color distractor
 * setting, as hex text, each time an action fires.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BestColorListener implements ActionListener {
    final DistractorAnalysisTab tab;

    BestColorListener(DistractorAnalysisTab tab) {
        this.tab = tab;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        DistractorAnalysisTab.storeColor(SubjectParams.distractorBestColor, tab.bestColorChooser.getColor());
    }
}
