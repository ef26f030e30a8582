/*
 * Language combo box that keeps the editor in step with the selection. On deselect it pins the old
 * language and validates the text area, so the check still sees that language. On select it clears
 * the pin and loads the text for the new language.
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.event.ItemEvent;
import java.util.List;

class LanguageSelector2 extends LanguageComboBox {

  final TextFieldValidator textProvider;
  final LocalizedTextEditor editor;

  LanguageSelector2(LocalizedTextEditor editor, List<Language> languages, ActionFinishedListener listener,
                    TextFieldValidator textProvider) {
    super(languages, listener);
    this.editor = editor;
    this.textProvider = textProvider;
  }

  @Override
  protected void fireItemStateChanged(ItemEvent itemEvent) {
    // Events before initialization skip the editor but are still passed on.
    if (isInitialized()) {
      if (itemEvent.getStateChange() == ItemEvent.DESELECTED) {
        editor.selectedLanguage = (Language) itemEvent.getItem();
        textProvider.validateField(editor.textArea);
      }
      if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
        editor.selectedLanguage = null;
        editor.loadText();
      }
    }
    super.fireItemStateChanged(itemEvent);
  }
}
