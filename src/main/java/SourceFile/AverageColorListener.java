/*
 * Writes the color currently chosen in the tab's average color chooser to the middle-color
 * distractor setting, as hex text, each time an action fires.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AverageColorListener implements ActionListener {
    final DistractorAnalysisTab tab;

    AverageColorListener(DistractorAnalysisTab tab) {
        this.tab = tab;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        DistractorAnalysisTab.storeColor(SubjectParams.distractorMiddleColor, tab.averageColorChooser.getColor());
    }
}
