/*
 * Replaces the panel's correction decider with a new one matching the selected needs-correction
 * strategy, built with the verification currently chosen in the verify combo.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.decider.AlsoWhenNonMarked;
import de.talvano.zensus.paper.decider.CheckForCorrectNum;
import de.talvano.zensus.paper.decider.CheckMarksMatchExpected;
import de.talvano.zensus.paper.decider.CheckNone;
import de.talvano.zensus.paper.decider.CheckOnlyNonMarked;
import de.talvano.zensus.paper.decider.KlausStandardNC;
import de.talvano.zensus.paper.decider.StandardNeedsCorrection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NeedsCorrectionListener implements ActionListener
{
    final CorrectionOptionsPanel panel;

    NeedsCorrectionListener(CorrectionOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        CorrectionNeedsStrategy strategy = panel.needsCorrectionCombo.getSelectedValue();

        // Read before building so the new decider keeps the current verification choice; changing
        // the strategy alone never resets it.
        CorrectionVerifying verification = panel.verifyCombo.getSelectedValue();

        // Each strategy maps to one decider class, and populateDeciders maps these classes back to
        // strategies. A null or NEEDS_CORR_VAL_STD selection falls through to the standard
        // decider: KlausStandardNC when Initializer.isKlaus() is true, otherwise
        // StandardNeedsCorrection, the only choice built without the verification.
        if (strategy == CorrectionNeedsStrategy.NEEDS_CORR_ALL_UNMARKED)
            panel.correctionDecider = new AlsoWhenNonMarked(verification);
        else if (strategy == CorrectionNeedsStrategy.NEEDS_CORR_DIFFERING_MARKS)
            panel.correctionDecider = new CheckMarksMatchExpected(verification);
        else if (strategy == CorrectionNeedsStrategy.NEEDS_CORR_DIFFERING_MARK_NUMS)
            panel.correctionDecider = new CheckForCorrectNum(verification);
        else if (strategy == CorrectionNeedsStrategy.NEEDS_CORR_ONLY_UNMARKED)
            panel.correctionDecider = new CheckOnlyNonMarked(verification);
        else if (strategy == CorrectionNeedsStrategy.NEEDS_CORR_NONE)
            panel.correctionDecider = new CheckNone(verification);
        else if (Initializer.isKlaus())
            panel.correctionDecider = new KlausStandardNC(verification);
        else
            panel.correctionDecider = new StandardNeedsCorrection();

    }
}
