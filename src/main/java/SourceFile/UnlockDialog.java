/*
 * Asks for the lock password. validateInput compares the typed text with the value of the lock
 * password parameter for the current evaluation and records the outcome, which callers read
 * through isUnlocked once the dialog is done. createContent creates the password field, so it must
 * run before validateInput.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class UnlockDialog extends ZensusDialog {
    private LimitedPasswordField passwordField;
    private String hint;
    private boolean unlocked;

    /**
     * Create a dialog which asks for the unlock password.
     *
     * @param hint a hint for the user.
     */
    UnlockDialog(String hint) {
        this.hint = hint;
    }

    @Override
    public String createTitle() {
        return Messages.getString("klausapplication.unlockdialog.ti");
    }

    @Override
    public boolean validateInput() {
        String encryptedPassword = LockFunctionsParams.lockPasswordParam.getValue(Evaluation.getCurrent());
        // On a mismatch the error dialog is shown, and returning false keeps the dialog open for
        // another attempt.
        if (Messages.equalsCollated(encryptedPassword, new String(passwordField.getPassword()))) {
            unlocked = true;
        } else {
            unlocked = false;
            GuiFactory.showErrorDialog(
                    Messages.getString("klauslockfunctiondialog.er.wrong.password"));
            return false;
        }

        return true;
    }

    @Override
    public JComponent createContent() {
        passwordField = GuiFactory.createSizedArea(20, 20, null);

        ScrollablePanel panel = new ScrollablePanel(new LC().fill().wrapAfter(1));

        // The hint line is left out when the hint is null or empty.
        if (!Stuff.isEmpty(hint)) {
            panel.add(GuiFactory.createLabel2(hint));
        }

        panel.add(
                GuiFactory.createLabel3(Messages.getString("klausapplication.unlockdialog.la.unlock")));

        // split(2) places this label and the password field added next in the same cell.
        panel.add(
                GuiFactory.createLabel2(Messages.getString("klausapplication.unlockdialog.la.password")),
                new CC().split(2));
        panel.add(passwordField);

        return panel;
    }

    @Override
    public void onShow() {
        // nothing to do
    }

    boolean isUnlocked() {
        return unlocked;
    }
}
