/*
 * Writes the color currently chosen in the tab's weakest color chooser to the weakest-color
 * distractor setting, as hex text, each time an action fires.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WeakestColorListener implements ActionListener {
    final DistractorAnalysisTab tab;

    WeakestColorListener(DistractorAnalysisTab tab) {
        this.tab = tab;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        DistractorAnalysisTab.storeColor(SubjectParams.distractorWeakestColor, tab.weakestColorChooser.getColor());
    }
}
