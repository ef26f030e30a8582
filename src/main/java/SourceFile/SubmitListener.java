/*
 * Copies the template chosen in the template dialog into the owning editor.
 */
package SourceFile;

public class SubmitListener implements SubmitListener3 {
 final BaseMailEditor owner;
 SubmitListener(BaseMailEditor baseMailEditor, EmailTemplateDialog templateDialog) {
  super();
  owner = baseMailEditor;
  this.templateDialog = templateDialog;
 }
 EmailTemplateDialog templateDialog;

 @Override
 public void submitted() {
  MailTemplate cfg = templateDialog.getSelectedConfig();
  // Nothing changes when no template is selected.
  if (cfg == null) { return; }


  owner.sourceId = cfg.getName();
  // The signature is appended as in the editor's setup, and the caret moves back to the top.
  owner.bodyArea.setText(SettingSupport.appendSignature(cfg.getContent(), owner.getMailSetting()));
  owner.bodyArea.setCaretPosition(0);
  owner.subjectField.setText(cfg.getSubject());
 }
}
