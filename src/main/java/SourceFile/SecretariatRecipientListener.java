/*
 * Radio listener that marks the secretariat as recipient.
 */
package SourceFile;

class SecretariatRecipientListener implements ValueChangeListener {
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
