/*
 * Radio listener that includes all additional teachers, then notifies the editor's hook.
 */
package SourceFile;

class TeacherAndAssistantsListener implements ValueChangeListener {
 final BaseMailEditor owner;
 TeacherAndAssistantsListener(BaseMailEditor baseMailEditor) {
  super();
  owner = baseMailEditor;
 }

 @Override
 public void valueChanged() {
  owner.onlyTeacherSelected = false;
  owner.onOptionChanged();
 }
}
