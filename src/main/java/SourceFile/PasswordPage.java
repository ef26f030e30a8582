/*
 * Wizard step that asks for the private key's password. It blocks on an empty field and copies the
 * entered characters into the model's password when getAction is called.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.layout.CC;

/**
 * page to ask for encrypted key password
 */
class PasswordPage extends WizardStep<CertImportModel>
{
    ScrollablePanel panel = new ScrollablePanel();
    JPasswordField passwordField = GuiFactory.createPasswordField(20);

    public PasswordPage(final CertImportWizard wizard) {
        panel.add(new JLabel("Passwort für den privaten Schlüssel für das Zertifikat:"), new CC().wrap());
        panel.add(passwordField);
    }

    @Override
    public String getTitle() {
        return "Umgang mit Freitextfragen";
    }

    public JComponent getPanel() {
        return panel;
    }

    @Override
    public String getErrorMessage2() {
        // An empty field is rejected, so this page never stores a zero-length password.
        if (passwordField.getPassword().length == 0) return "Bitte Passwort eingeben";
        return null;
    }

    @Override
    public ActionTask getAction() {
        // Once password is non-null, the wizard's nextStep no longer routes to this page.
        data.password = passwordField.getPassword();
        return null;
    }

    @Override
    public Component createComponent() {
        return getPanel();
    }
}
