package SourceFile;

/**
 * Radio listener that sends the mail to the secretariat.
 */
class SecretariatRecipientListener implements EditorContext {
 final BaseMailEditor owner;
 SecretariatRecipientListener(BaseMailEditor baseMailEditor) {
  super();
  owner = baseMailEditor;
 }

 @Override
 public void valueChanged() {
  owner.secretariatSelected = true;
 }
}
