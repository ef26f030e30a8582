/*
 * Singleton form model for the privacy policy: whether the account uses its own policy, whether
 * one policy covers all languages, a link, a title with a localized default, and the policy text.
 */
package SourceFile;

public class PrivacyPolicySettings extends AbstractFormModel {

  private PrivacyPolicySettings() {
		super(
      new YesNoSetting2("privPolOwn", "Eigene Datenschutzerkl\u00E4rung", false, AcceptAllFilter.INSTANCE)
      , new YesNoSetting2("privPolAllLangsEqual", "Eine Datenschutzerkl\u00E4rung f\u00FCr alle Sprachen", true, AcceptAllFilter.INSTANCE)
      , new FlagSetting2("privPolLink", "Link", "", null, AcceptAllFilter.INSTANCE)
      , new FlagSetting2("privPolTitle", "\u00DCberschrift", new LocalizedDefaultProvider("privacypolicy.de.title"), null, AcceptAllFilter.INSTANCE)
      , new ExtendedStringSetting("privPolContent", "Text", "", null, AcceptAllFilter.INSTANCE)
    , "Datenschutz", "Einstellungen zur Datenschutzerkl\u00E4rung"
    );
    // Runs once the settings have been passed to the superclass, which the registration relies on.
    registerParams();
  }

  /**
   * Built eagerly when the class loads, so the constructor and its registration run only once.
   */
  private static final PrivacyPolicySettings INSTANCE = new PrivacyPolicySettings();

  public static PrivacyPolicySettings getInstance() {
    return INSTANCE;
  }

}
