/*
 * Reuses the password change dialog for API keys, replacing only its title, input label and
 * empty-input message.
 */
package SourceFile;

public class ApiKeyChangeDialog extends PasswordChangeDialog {

  public ApiKeyChangeDialog() {
    super("API-Schlüssel ändern");
  }

  @Override
  public String getInputLabel() {
    return "Neuer API-Schlüssel:";
  }

  @Override
  public String getEmptyMessage() {
    return "API-Schlüssel darf nicht leer sein.";
  }
}
