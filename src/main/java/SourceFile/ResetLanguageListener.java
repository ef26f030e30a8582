/*
 * On click, asks for confirmation and then puts the raw thank-you text for the thank-you language
 * setting back into the page's field; nothing changes if the user declines.
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetLanguageListener implements ActionListener {
  ResetLanguageListener(BasicSettingsPanel page) {
    this.page = page;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Language language =
        page.getLanguageFor(OnlineSettings.getSimpleLayoutThankYouLanguage());
    if (GuiFactory.confirm(
        Messages.getString("questorpro.customportalpageview.custom.reset.ti"), resetMessage(language)))
      page.thankYouMessageField.setText(OnlineSettings.getRawThankYouText(page.getEvaluation(),
          language));
  }

  private String resetMessage(Language language) {
    // The canonical language gets the message for all languages, any other one a message naming
    // it; a null language throws here.
    if (language.equals(Language.CANONICAL_LANGUAGE))
      return Messages.getString("questorpro.simplewebsettings.thankyou.reset.all");
    else
      return Messages.getString("questorpro.simplewebsettings.thankyou.reset", language
          .getDisplayName());
  }

  final BasicSettingsPanel page;
}
