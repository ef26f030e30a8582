/*
 * Keeps a parameter editor's per-language texts in step with its language combo box. Deselecting
 * stores the edited text under the language being left; selecting shows the cached text for the
 * new language. Events are ignored while the editor is disabled or holds no parameter.
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listener for language switches
 */
public class LanguageSwitchListener implements ItemListener {

  private LanguageComboBox languageSelector;
  final ParamEditor editor;

  LanguageSwitchListener(final ParamEditor paramEditor, final LanguageComboBox languageSelector) {
    editor = paramEditor;
    this.languageSelector = languageSelector;

  }

  @Override
  public void itemStateChanged(final ItemEvent e) {
    if (editor.isEnabled() && editor.param != null) {
      if (e.getStateChange() == ItemEvent.DESELECTED) {
        if (editor.isEditing()) {
          // The on-screen text belongs to the language being left, so it is keyed by the combo's
          // previous item.
          final Object previousItem = languageSelector.getPreviousItem();
          if (!(previousItem instanceof Language)) {
            return;
          }
          editor.valuesByLanguage.put((Language) previousItem, editor.getValueText());
        }
      } else if (e.getStateChange() == ItemEvent.SELECTED) {
        final Language language = languageSelector.getSelectedLanguage();
        if (language == null) {
          return;
        }
        String val = editor.valuesByLanguage.get(language);
        boolean write = false;
        // On a cache miss the value is read from the evaluation and cached, then saved to the
        // owner once shown.
        if (val == null) {
          val = editor.param.readValue(editor.owner.getEvaluation(), language);
          editor.valuesByLanguage.put(language, val);
          write = true;
        }
        editor.setValueText(val, language);
        if (write) {
          editor.saveValues(editor.owner);
        }
      }
    }
  }
}
