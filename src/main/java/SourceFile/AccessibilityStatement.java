/*
 * Form model with five accessibility-statement settings, stored under the keys accOwn,
 * accAllLangsEqual, accLink, accTitle and accessibilityContent. Each uses AcceptAllFilter. One
 * shared instance is built at class initialization and returned by getInstance.
 */
package SourceFile;

public class AccessibilityStatement extends AbstractFormModel {
	/**
	 * Built as the subclass, which adds nothing, so it has the same settings as new
	 * AccessibilityStatement().
	 */
	private static final AccessibilityStatement INSTANCE = new DefaultAccessibilityStatement();

	public static AccessibilityStatement getInstance() {
		return INSTANCE;
	}

	public AccessibilityStatement() {
		super(
				new YesNoSetting2(
						"accOwn",
						"Eigene Erklärung zur Barrierefreiheit",
						false,
						AcceptAllFilter.INSTANCE),
				new YesNoSetting2(
						"accAllLangsEqual",
						"Erklärung zur Barrierefreiheit für alle Sprachen",
						true,
						AcceptAllFilter.INSTANCE),
				new FlagSetting2(
						"accLink",
						"Link",
						"",
						null,
						AcceptAllFilter.INSTANCE),
				new FlagSetting2(
						"accTitle",
						"Überschrift",
						new LocalizedDefaultProvider("accessibility.de.title"),
						null,
						AcceptAllFilter.INSTANCE),
				new ExtendedStringSetting(
						"accessibilityContent",
						"Text",
						"",
						null,
						AcceptAllFilter.INSTANCE),
				"Erklärung zur Barrierefreiheit",
				"Einstellungen zur Erklärung zur Barrierefreiheit");

		registerParams();
	}
}
