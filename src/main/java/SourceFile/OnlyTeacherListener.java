/*
 * Radio listener that marks only the teacher as recipient, then notifies the editor's hook.
 */
package SourceFile;

class OnlyTeacherListener implements ValueChangeListener {
 final BaseMailEditor owner;
 OnlyTeacherListener(BaseMailEditor baseMailEditor) {
  super();
  owner = baseMailEditor;
 }

 @Override
 public void valueChanged() {
  owner.onlyTeacherSelected = true;
  owner.onOptionChanged();
 }
}
