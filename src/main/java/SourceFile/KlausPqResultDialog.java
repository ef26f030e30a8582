/*
 * Non-cancelable info dialog that compares non-calibration answer counts before and after a run.
 * start records the count before, and setVisible counts again and shows the difference and the
 * earlier count. start must be called first; otherwise countBefore is 0 and every answer counts as
 * new.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.LC;

public class KlausPqResultDialog extends AbstractDialog {
    private static final Logger logger = Logger.getLogger(KlausPqResultDialog.class.getName());

    private JLabel newlyCreatedLabel = new JLabel();
    private JLabel newlyCreatedCountLabel = new JLabel();
    private JLabel previouslyCreatedCountLabel = new JLabel();
    /**
     * Set in start and also shown as the previously created number.
     */
    private int countBefore;

    public KlausPqResultDialog(Frame aDialog) {
        super(Messages.getString("createklauspqresultdialog.title"), aDialog);
    }

    @Override
    public boolean validateInput() {
        return true;
    }

    @Override
    public JComponent createContent() {
        MigPanel mp = new MigPanel(new LC().wrapAfter(2));
        mp.add(newlyCreatedLabel);
        mp.add(newlyCreatedCountLabel);
        mp.add(new JLabel(Messages.getString("createklauspqresultdialog.la.previously.created")));
        mp.add(previouslyCreatedCountLabel);
        mp.setPreferredSize(new Dimension(300, 50));
        return mp;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public boolean hasCancelButton() {
        return false;
    }

    @Override
    public void onShow() {
    }

    public void start() {
        newlyCreatedLabel.setText(Messages.getString("createklauspqresultdialog.la.newly.created"));
        countBefore = AnswerDao.countNonCalibration();
    }

    @Override
    public void setVisible(boolean b) {
        build();
        int countAfter = AnswerDao.countNonCalibration();
        int countDiff = countAfter - countBefore;
        int countPreviously = countBefore;
        // Nothing is shown while the count is unchanged, and setVisible(false) is skipped then
        // too. Example: 120 before and 125 after shows 5 new and 120 previous.
        if (countDiff != 0) {
            newlyCreatedCountLabel.setText(String.valueOf(countDiff));
            previouslyCreatedCountLabel.setText(String.valueOf(countPreviously));
            super.setVisible(b);
        }
    }

}
