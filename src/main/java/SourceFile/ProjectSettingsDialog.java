/*
 * Dialog without a cancel button whose content is a column of buttons opening the rename, survey
 * mode and participant type dialogs, plus the language dialog when the QUESTIONNAIRE_I18N feature
 * is allowed; its input always validates.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JButton;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ProjectSettingsDialog extends ZensusDialog {
  @Override
  public boolean validateInput() {
    return true;
  }

  @Override
  public boolean hasCancelButton() {
    return false;
  }

  @Override
  public JComponent createContent() {
    // wrapAfter(1) puts each button on its own row.
    ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1));
    addButton(panel, ComponentFactory.createActionButton(new RenameProjectDialog(), "tb_change_name"));
    addButton(panel, ComponentFactory.createDialogButton(new ChooseSurveyModeDialog(), "tb_choose_mode"));
    addButton(panel, ComponentFactory.createDialogButton(new ParticipantTypeDialog(), "tb_choose_sort_of_participants"));
    // The feature is checked each time createContent runs, not once per dialog.
    if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
      addButton(panel, ComponentFactory.createActionButton(new LanguageDialog(), "tb_choose_language"));
    }
    return panel;
  }

  private void addButton(ScrollablePanel panel, JButton button) {
    // growX with push stretches each button to the panel's width.
    panel.add(button, new CC().growX().push());
  }

  @Override
  public void onShow() {
  }

  @Override
  public String createTitle() {
    return "Projekteinstellungen anpassen";
  }

}
