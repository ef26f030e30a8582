/*
 * Dialog that shows an LdapAreaAccessPanel filling its whole, resizable content area, with no OK
 * button and a single close button. The cancel button is relabelled to the generic close text and
 * made the default button, so Enter closes the dialog.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JButton;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class LdapAreaAccessDialog extends ZensusDialog {
    @Override
    public String createTitle() {
        return "Zugriff auf Teilbereiche für LDAP-Konten";
    }

    @Override
    public JComponent createContent() {
        MigPanel migPanel = new MigPanel(
                new LC().insetsAll("0").fill());
        migPanel.add(new LdapAreaAccessPanel(this),
                new CC().grow().push());
        return migPanel;
    }

    @Override
    public void onShow() {
    }

    /**
     * The dialog has no input fields of its own; the panel saves its changes itself.
     */
    @Override
    public boolean validateInput() {
        return true;
    }

    @Override
    public boolean hasOkButton() {
        return false;
    }

    @Override
    public JComponent createButtonPanel() {
        // The label change comes after the inherited panel is built, which is where the cancel
        // button is placed.
        final JComponent result = super.createButtonPanel();
        cancelButton.setText(Messages.getString("generic.close"));
        return result;
    }

    @Override
    public JButton getDefaultButton() {
        return cancelButton;
    }

    @Override
    public boolean isResizable() {
        return true;
    }
}
