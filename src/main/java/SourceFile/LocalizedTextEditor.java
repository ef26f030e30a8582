/*
 * Edits the login text of the current evaluation per language. buildPanel lays out a label, an
 * optional language selector, the text area and a button. loadText and saveText move text between
 * the text area and PortalSettings.loginText for the language from getLanguage. buildPanel must
 * run before loadText, saveText or refresh, since they use the text area it creates.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

class LocalizedTextEditor {

  TextArea textArea;

  private LanguageComboBox languageSelector;
  /**
   * Set by LanguageSelector2 to the language being deselected and cleared on selection; while set,
   * it overrides the combo box selection.
   */
  Language selectedLanguage;

  public void buildPanel(ScrollablePanel panel, TextFieldValidator textProvider) {
    panel.add(GuiFactory.createLabel2(PortalSettings.loginText.copy()), new CC().growX().alignY("top"));

    // Without the questionnaire i18n feature no selector exists, and getLanguage then uses the
    // default language.
    if (Initializer.isEnabled(Feature.QUESTIONNAIRE_I18N)) {
      languageSelector = new LanguageSelector2(this, getCurrentContext().getLanguages(), null, textProvider);
      panel.add(languageSelector);
    }

    textArea = textProvider.createDefaultTextArea(PortalSettings.loginText.copy());
    JScrollPane scrollPane = GuiFactory.createScrollPane(textArea);

    CC cc = new CC().grow().spanX().push().split(2);
    if (languageSelector != null) {
      // The scroll pane skips one cell only when the selector is present.
      cc.skip(1);
    }
    panel.add(scrollPane, cc);
    panel.add(GuiFactory.createButton(PortalSettings.loginText.copy(), PortalSettings.loginText.getTooltip()), new CC().alignY("top"));
  }

  private Language getLanguage() {
    if (languageSelector == null)
      return Language.getDefaultLanguage();
    if (selectedLanguage != null)
      return selectedLanguage;
    return languageSelector.getSelectedLanguage();
  }

  public void refresh() {
    reloadLanguages();
    loadText();
  }

  private void reloadLanguages() {
    if (languageSelector != null) {
      languageSelector.setLanguages(getCurrentContext().getLanguages(), null);
    }
  }

  void loadText() {
    String text = PortalSettings.loginText.getTextFor((TextStore) Evaluation.getCurrent(), getLanguage());
    textArea.setTextInternal(text, false);
  }

  public void saveText() {
    PortalSettings.loginText.setText(Evaluation.getCurrent(), getLanguage(), textArea.getText());
  }

  public boolean isEditorComponent(TextInput input) {
    return input.equals(textArea);
  }

  public Evaluation getCurrentContext() {
    return Evaluation.getCurrent();
  }
}
