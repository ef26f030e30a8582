/*
 * Enables the dialog's request button whenever its message area holds any text, checked after
 * every insert or removal; attribute-only changes are ignored.
 */
package SourceFile;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class LockRequestTextListener
  implements DocumentListener
{
  final LockRequestDialog dialog;
  
  LockRequestTextListener(LockRequestDialog dialog)
  {
    this.dialog = dialog;
  }
  
  public void changedUpdate(DocumentEvent e) {}
  
  public void insertUpdate(DocumentEvent e)
  {
    this.dialog.requestButton.setEnabled(!this.dialog.messageArea.getText().isEmpty());
  }
  
  public void removeUpdate(DocumentEvent e)
  {
    this.dialog.requestButton.setEnabled(!this.dialog.messageArea.getText().isEmpty());
  }
}
