/*
 * Supplies the logo editor with the language the owning panel's logo checkbox selects, or the
 * canonical language.
 */
package SourceFile;

import de.talvano.common.Language;

class DefaultLanguageSource extends LogoEditorPanel {
   final BasicSettingsPanel owner;

   DefaultLanguageSource(BasicSettingsPanel owner) {
      this.owner = owner;
   }

   @Override
   protected Language getLanguage() {
      return this.owner.getLanguageFor(OnlineSettings.getSimpleLayoutLogoLanguage());
   }
}
