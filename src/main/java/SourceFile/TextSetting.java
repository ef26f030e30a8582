/*
 * Settings row that edits a text setting of the current Evaluation in a field created with size
 * 20. The field is filled in the constructor and again by reset. setSelected writes the text back
 * with surrounding whitespace trimmed.
 */
package SourceFile;

import javax.swing.JComponent;

public class TextSetting extends ParamDefComponent<AbstractSetting> {

  private final GenericTextField field;

  
  public TextSetting(final AbstractSetting param) {
    super(param);
    field = GuiFactory.createSizedField2(20);
    field.setText(param.readValue(Evaluation.getCurrent()));
  }

  
  @Override
  public void setSelected(boolean b) {
    param.writeValue(Evaluation.getCurrent(), field.getText().trim());
  }

  
  @Override
  public JComponent getContentComponent() {
    return field;
  }

  
  @Override
  public void reset() {
    field.setText(param.readValue(Evaluation.getCurrent()));
  }
  
}
