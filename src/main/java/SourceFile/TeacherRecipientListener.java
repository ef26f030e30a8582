/*
 * Radio listener that sends to the teacher instead of the secretariat.
 */
package SourceFile;

class TeacherRecipientListener implements ValueChangeListener {
 final BaseMailEditor owner;
 TeacherRecipientListener(BaseMailEditor baseMailEditor) {
  super();
  owner = baseMailEditor;
 }

 @Override
 public void valueChanged() {
  owner.secretariatSelected = false;
 }
}
