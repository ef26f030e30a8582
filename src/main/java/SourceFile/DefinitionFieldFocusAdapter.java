/*
 * Focus listener for the number fields: when a field loses focus, the panel validates that field
 * in non-forced mode, which can also update the value.
 */
package SourceFile;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class DefinitionFieldFocusAdapter extends FocusAdapter {
  final DefinitionFilterPanel panel;

  DefinitionFieldFocusAdapter(DefinitionFilterPanel definitionFilterPanel) {
    panel = definitionFilterPanel;
  }

  @Override
  public void focusLost(FocusEvent e) {
    panel.validateField((GenericTextField) e.getSource(), false);
  }
}
