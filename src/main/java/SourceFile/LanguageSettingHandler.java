/*
 * Reacts to language changes on a BasicSettingsPanel: when the selected language or one of its
 * per-language check boxes changes, it passes the language in effect to the text-saving calls,
 * shows a saved message, saves the settings and refreshes the previews.
 */
package SourceFile;

import de.talvano.common.Language;

class LanguageSettingHandler implements LanguageSelectionListener {
  LanguageSettingHandler(BasicSettingsPanel page) {
    this.page = page;
  }

  @Override
  public void selectionChanged() {
    Evaluation e = page.getEvaluation();
    Language l = page.languagePanel.getSelectedLanguage();
    page.updateOnlineTitle(l);
    // Each text uses the selected language only if its per-language option is on, otherwise the
    // canonical one; e.g. welcome on and thank-you off give wl = selected, tl = canonical, and ml
    // = null because they differ.
    Language wl =
        OnlineSettings.isSimpleLayoutUseWelcomeLanguage(e) ? l : Language.CANONICAL_LANGUAGE;
    page.saveWelcomeText(wl);
    Language tl =
        OnlineSettings.isSimpleLayoutUseThankYouLanguage(e) ? l : Language.CANONICAL_LANGUAGE;
    page.saveThankYouText(tl);
    Language ml = tl.equals(wl) ? tl : null;
    page.showSavedMessage(ml);
    page.saveSettings(e);
    page.focusField();
    page.refreshWelcomePreview();
    page.refreshSummaryPreview();
    page.refreshThankYouPreview();
    page.logoSettingsPanel.refreshLogo();
  }

  @Override
  public void checkBoxChanged(ListenedCheckBox component) {
    Evaluation e = page.getEvaluation();
    Language l = page.languagePanel.getSelectedLanguage();
    // The check box name picks the branch; a name matching none of the four settings goes straight
    // to the common steps below.
    String t = component.getName();
    if (t.equals(OnlineSettings.getSimpleLayoutWelcomeLanguage())) {
      if (!OnlineSettings.isSimpleLayoutUseWelcomeLanguage(e)) l = Language.CANONICAL_LANGUAGE;
      page.saveWelcomeText(l);
    } else if (t.equals(OnlineSettings.getSimpleLayoutThankYouLanguage())) {
      if (!OnlineSettings.isSimpleLayoutUseThankYouLanguage(e)) l = Language.CANONICAL_LANGUAGE;
      page.saveThankYouText(l);
    } else if (t.equals(OnlineSettings.getSimpleLayoutLogoLanguage())) {
      page.logoSettingsPanel.refreshLogo();
    } else if (t.equals(OnlineSettings.getSimpleLayoutOnlineTitleLanguage())) {
      if (!component.isSelected()) {
        page.updateOnlineTitle((Language) null);
      } else {
        page.updateOnlineTitle(l);
      }
    }
    // Gets the language as possibly reset to canonical above, not always the selected one.
    page.showSavedMessage(l);
    page.saveSettings(e);
    page.focusField();
    page.refreshWelcomePreview();
    page.refreshSummaryPreview();
    page.refreshThankYouPreview();
  }

  final BasicSettingsPanel page;
}
