/*
 * Confirms quitting the application. setVisible never calls the superclass, so the dialog window
 * itself is not shown. When the user.ask_on_exit setting is on, it shows a yes/no option pane with
 * a "don't ask again" box; otherwise it counts as confirmed at once. On confirmation it calls
 * submit. validateInput then writes the box state back into the setting. getAction returns a
 * delayed action whose finish listener enqueues the exit task.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.layout.LC;

public class ExitDialog extends ActionDialog {

  /**
   * Created only when the prompt is shown. It stays null when the setting was already off, and
   * then validateInput leaves the setting untouched.
   */
  private ListenedCheckBox dontAskAgainBox;
  /** Whether the user agreed to quit when the dialog was last shown. */
  private boolean confirmed;

  public ExitDialog() {
    super(Messages.getString("exitdialog.ti.sure"));
  }

  @Override
  public ActionTask getAction() {
    ExitApplicationTask exitTask = new ExitApplicationTask();
    ActionTask dialogOk = Application.createDelayedAction(true);
    dialogOk.setFinishedListener(new ExitFinishedListener(this, exitTask));
    return dialogOk;
  }

  @Override
  public String getActionText() {
    return Messages.getString("exitdialog.ti.sure");
  }


  @Override
  public JComponent createContent() {
    return new JPanel();
  }

  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      boolean askOnExit = Settings.getBoolean("user.ask_on_exit", true);
      if (askOnExit) {
        ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1));
        GuiFactory.addRow(panel, GuiFactory
            .createLabel(Messages.getString("exitdialog.really.quit"), UiConstants.BODY_BOLD_FONT));
        dontAskAgainBox = GuiFactory.createOptionBox(Messages.getString("generic.cb.dont.ask.again"));
        // askOnExit is true on this path, so the box always starts unticked.
        dontAskAgainBox.setSelected(!askOnExit);
        panel.add(dontAskAgainBox);
        confirmed = JOptionPane
            .showConfirmDialog(Application.getMainFrame(), panel, getTitle(), JOptionPane.YES_NO_OPTION,
                               JOptionPane.QUESTION_MESSAGE)
            == JOptionPane.YES_OPTION;
      } else {
        confirmed = true;
      }

      // Only a confirmed quit submits; answering No or closing the pane does nothing.
      if (confirmed) {
        submit();
      }
    }
  }

  @Override
  public boolean validateInput() {
    if (dontAskAgainBox != null) {
      boolean askOnExit = Settings.getBoolean("user.ask_on_exit", true);
      boolean b = !dontAskAgainBox.isSelected();
      // The setting is written only when the choice actually changes it.
      if (askOnExit != b) {
        Settings.setBoolean("user.ask_on_exit", b);
      }
    }
    return super.validateInput();
  }

  @Override
  public void doAction() {
  }

  @Override
  public String getDetails() {
    return Messages.getString("exitdialog.tt.quit");
  }

  @Override
  public String getDisplayName() {
    return Messages.getString("exitdialog.bt.quit");
  }

  @Override
  public String getName() {
    return Messages.getString("exitdialog.in.quit");
  }

  @Override
  public String getErrorMessage() {
    return null;
  }


}
