/*
 * A text field whose document comes from SwingHelpers.restrictInput.
 */
package SourceFile;

import javax.swing.JTextField;
import javax.swing.text.Document;

  class FilteredTextField extends JTextField {

    final PreferenceField owner;

    FilteredTextField(PreferenceField owner, int length) {
      super(length);
      this.owner=owner;
    }

    @Override
    protected Document createDefaultModel() {
      return SwingHelpers.restrictInput(super.createDefaultModel(), false);
    }
  }
