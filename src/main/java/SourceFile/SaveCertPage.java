/*
 * Final step of the certificate wizard; its status label reads done on entry. This step returns no
 * action, since the import itself is the wizard's CertImportAction.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.JLabel;

import net.miginfocom.layout.LC;

/**
 * page to show if things are working just fine
 */
class SaveCertPage extends WizardStep<CertImportModel>
{
    ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1));
    JLabel statusLabel = new JLabel();
    String message;

    SaveCertPage(CertImportWizard wizard)
    {
        panel.add(statusLabel);
    }

    @Override
    public String getTitle() {
        return "Zertifikat Speichern";
    }

    @Override
    public Component createComponent() {
        return panel;
    }

    @Override
    public String getErrorMessage2() {
        return message;
    }

    @Override
    public void onEnter() {
        statusLabel.setText("Fertig");
    }

    @Override
    public ActionTask getAction() {
        return null;
    }
}
