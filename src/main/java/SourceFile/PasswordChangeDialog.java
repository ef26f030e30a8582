/*
 * Dialog that sets a new password on a portal account. createContent builds an info label and an
 * input field once, and doAction shows the login and clears the field. getErrorMessage rejects
 * blank input, and getAction stores the trimmed text as the password and saves the account.
 * Subclasses change only the title, input label and empty message.
 */
package SourceFile;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class PasswordChangeDialog extends DataDialog<PortalAccount> {

  private GenericTextField inputField;
  private ScrollablePanel panel;
  private JLabel infoLabel;
  private String title;

  protected PasswordChangeDialog() {
    super("Passwort ändern");
    this.title = "Passwort ändern";
  }

  protected PasswordChangeDialog(String title) {
    super(title);
    this.title = title;
  }

  @Override
  public synchronized JComponent createContent() {
    // Built only once and reused on each opening; synchronized so that concurrent callers cannot
    // build it twice.
    if (panel == null) {
      infoLabel = GuiFactory.createLabel();
      inputField = GuiFactory.createSizedField(20, 50);

      panel = new ScrollablePanel(new LC().fill().wrapAfter(1));
      panel.add(infoLabel);

      panel.add(GuiFactory.createLabel2(getInputLabel()), new CC().split(2));
      panel.add(inputField);
    }
    return panel;
  }

  @Override
  public String check(PortalAccount item) {
    return null;
  }

  @Override
  public String getErrorMessage() {
    if (
        inputField.getText().trim().isEmpty()
    ) {
      return getEmptyMessage();
    }
    return null;
  }

  @Override
  public ActionTask getAction() {
    // Whitespace around the input is trimmed before saving and the field is cleared afterward; no
    // follow-up task is returned.
    value.setPassword(inputField.getText().trim());
    value.save();
    inputField.setText(null);
    return null;
  }

  @Override
  public String getName() {
    return title;
  }

  @Override
  public String getSubtitle() {
    return "tb_customize";
  }

  @Override
  public void doAction() {
    infoLabel.setText("Login: " + value.getLoginWithoutPrefix());
    inputField.setText(null);
  }

  @Override
  public String getActionText() {
    return getName();
  }

  public String getInputLabel() {
    return "Neues Passwort:";
  }

  public String getEmptyMessage() {
    return "Passwort darf nicht leer sein.";
  }

  public String checkObject(Object obj) {
    return check((PortalAccount) obj);
  }
}
