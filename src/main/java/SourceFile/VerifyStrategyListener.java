/*
 * Sets the selected verification strategy on the panel's correction decider when that decider is a
 * KlausStandardNC; for other deciders it changes nothing.
 */
package SourceFile;

import de.talvano.zensus.paper.decider.KlausStandardNC;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VerifyStrategyListener implements ActionListener
{
    final CorrectionOptionsPanel panel;

    VerifyStrategyListener(CorrectionOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Other deciders get the verification only when NeedsCorrectionListener rebuilds them.
        if (!(panel.correctionDecider instanceof KlausStandardNC))
            return;
        ((KlausStandardNC) panel.correctionDecider).setCorrectionVerifyingStrategy(panel.verifyCombo.getSelectedValue());

    }
}
