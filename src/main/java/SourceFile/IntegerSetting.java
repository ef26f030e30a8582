/*
 * Settings row that edits an integer setting of the current Evaluation in a text field.
 * getValidationError parses the text and checks it against the setting's minimum and maximum.
 * valueChanged only reports errors, while setSelected and save store the value only when no error
 * is found. reset loads the stored value into the field again.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class IntegerSetting extends ParamDefComponent<IntSetting> implements ValueChangeListener {

  private final GenericTextField field;

  public IntegerSetting(IntSetting param) {
    super(param);
    // The field width is the character count of the maximum as formatted by Stuff.formatNumber.
    field = GuiFactory.createSizedField2(Stuff.formatNumber((long)param.getMaxValue()).length(), this);
  }

  /*
   * Creates a JLabel on rules on what is allowed to put here.
   */
  public JLabel createRangeLabel() {
    return GuiFactory.createLabel2("(" + this.param.getMinValue() + "-" + this.param.getMaxValue() + ")");
  }

  @Override
  public JComponent getContentComponent() {
    return field;
  }

  @Override
  public void setSelected(boolean b) {
    String error = getValidationError();
    if (error!=null) {
      MessageBus.error(error);
    } else {
      // Parsing cannot fail here, because getValidationError has just parsed the same text.
      param.setInt(Evaluation.getCurrent(), Integer.parseInt(field.getText()));
    }
  }

  /**
   * Stores the entered value, see {@link #setSelected(boolean)}.
   */
  public void save() {
    setSelected(true);
  }

  @Override
  public void reset() {
    IntSetting p = param;
    field.setText(p.readValue(Evaluation.getCurrent()));
  }

  private String getValidationError() {
    int val;
    IntSetting p = param;
    try {
      val = Integer.parseInt(field.getText());
    } catch (NumberFormatException ex) {
      return p.getLabel() + ": Bitte geben Sie eine Zahl an.";
    }
    // Both bounds are inclusive: with a minimum of 1 and a maximum of 10, the values 1 and 10
    // pass, while 0 and 11 produce the range message.
    if (val<p.getMinValue() || val>p.getMaxValue()) {
      return p.getLabel() + ": Wert muss zwischen "+this.param.getMinValue()+ " und "+this.param.getMaxValue()+" liegen.";
    }
    return null;
  }

  @Override
  public void valueChanged() {
    String error = getValidationError();
    if (error!=null) {
      MessageBus.error(error);
    }
  }

}
