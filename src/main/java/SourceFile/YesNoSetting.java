/*
 * Settings row that edits a boolean setting of the current Evaluation with a yes and a no radio
 * button in one panel. setSelected writes true exactly when yes is selected, and reset selects the
 * button that matches the stored value.
 */
package SourceFile;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class YesNoSetting extends ParamDefComponent<YesNoSetting2> {

  private final JRadioButton yesButton = GuiFactory.createRadioButton(Messages.getString("generic.yes"),
                                                                      (String)null, true);
  private final JRadioButton noButton = GuiFactory.createRadioButton(Messages.getString("generic.no"),
                                                                     (String)null, true);

  private final JPanel panel = new ScrollablePanel();


  public YesNoSetting(YesNoSetting2 param) {
    super(param);
    // Grouping the buttons makes selecting one deselect the other.
    ButtonGroup group = new ButtonGroup();
    group.add(yesButton);
    group.add(noButton);
    panel.add(yesButton);
    panel.add(noButton);
    // The field initialisers have already run at this point, so reset can select one of the two
    // buttons and the group never starts with neither selected.
    reset();
  }

  @Override
  public void setSelected(boolean isModal) {
    YesNoSetting2 p = param;
    p.setBoolean(Evaluation.getCurrent(), yesButton.isSelected());
  }

  @Override
  public JComponent getContentComponent() {
    return panel;
  }

  @Override
  public void reset() {
    YesNoSetting2 p = param;
    boolean sel = p.getBoolean(Evaluation.getCurrent());
    yesButton.setSelected(sel);
    noButton.setSelected(!sel);
  }
}
