/*
 * Runs a repeating create form for participants. The editor panel comes from the given
 * ParticipantPage. On OK the editor's error message is checked: with none, the create task is
 * queued; otherwise the reason is shown in an error dialog. validateInput returns false in both
 * cases, so the dialog stays open for further entries. A "last created" box above the form stays
 * hidden until showLastCreated receives non-empty text.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.MatteBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class CreateParticipantsDialog extends ZensusDialog {

  List<ActionFinishedListener> participants = new LinkedList<>();
  /**
   * Built once per dialog and given this dialog; every valid OK press enqueues this same task
   * instance again.
   */
  private ActionTask createTask = new CreateParticipantsAction(this);
  private AbstractModelEditor<Participant> panel;
  ParticipantPage paramsSource;
  private ScrollablePanel createdPanel;
  private JLabel lastCreatedLabel;

  public CreateParticipantsDialog(ParticipantPage source, ActionFinishedListener listener) {
    // The listener is attached to the create task, not to the dialog itself.
    createTask.setFinishedListener(listener);
    paramsSource = source;
    panel = paramsSource.getPage();
  }

  @Override
  public String createTitle() {
    return Messages.getString("createparticipantsdialog.title");
  }

  @Override
  public String getOkText() {
    return Messages.getString("createparticipantsdialog.bt.create");
  }

  @Override
  public String getCancelText() {
    return Messages.getString("createparticipantsdialog.bt.finish");
  }

  @Override
  public boolean validateInput() {
    if (panel.getErrorMessage() == null) {
      ActionRunner.enqueueAction(createTask);
    } else {
      SwingHelpers.showErrorDialog(Messages.getString("createparticipantsdialog.er.ti.values.not.plausible"),
          Messages.getString("createparticipantsdialog.er.values.not.plausible.reason", panel.getErrorMessage()));
    }

    // Returning false keeps the dialog open after both outcomes; the create itself runs from the
    // action queue.
    return false;
  }

  @Override
  public JComponent createContent() {
    lastCreatedLabel = new JLabel(Messages.getString("createparticipantsdialog.la.last.created"));

    createdPanel = new ScrollablePanel();
    createdPanel.add(lastCreatedLabel);
    createdPanel.setBackground(Application.getConfig().getBackground());
    createdPanel.setBorder(new MatteBorder(1, 1, 1, 1, Application.getConfig().getBorderColor()));
    createdPanel.setOpaque(true);
    // Stays hidden until showLastCreated is given non-empty text.
    createdPanel.setVisible(false);

    ScrollablePanel root = new ScrollablePanel(new LC().wrapAfter(1).fill());
    // The last-created box takes the spare space, and the wrap-after-1 layout stacks the form
    // below it.
    root.add(createdPanel, new CC().push().grow());
    root.add(panel.getPanel());
    return root;
  }

  void showLastCreated(String lastCreated) {
    lastCreatedLabel.setText(lastCreated);
    // Empty text hides the box, so the call from onShow with "" clears any earlier result.
    createdPanel.setVisible(!Stuff.isEmpty(lastCreated, true));
  }

  /**
   * Clears the form for the next participant.
   */
  void resetForm() {
    panel.initComponents();
  }

  @Override
  public void onShow() {
    // Each time the dialog is shown, it starts with a freshly initialised form and no last-created
    // box.
    panel.initComponents();
    showLastCreated("");
  }
}
