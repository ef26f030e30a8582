package SourceFile;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Base for views that adjust defaults for new evaluations of the target named by getTargetName.
 */
public abstract class ValueDisplayBase extends TabbedView {
	/**
	 * display value in user interface
	 *
	 * @param setting parameter
	 * @param eval    area
	 * @return the display text or "&lt;nicht vergeben&gt;"
	 */
	static String displayValue(Setting2 setting, Area2 eval) {
		return displayValueWith(setting, eval, false);
	}

	/**
	 * display value in user interface
	 *
	 * @param setting    parameter
	 * @param eval       area
	 * @param asHtmlText true if as html text
	 * @return the display text or "&lt;nicht vergeben&gt;"
	 */
	public static String displayValueWith(Setting2 setting, Area2 eval, boolean asHtmlText) {
		// Settings without string values for the area show a placeholder. In HTML mode the
		// placeholder is escaped so its angle brackets appear as text and are not read as a tag.
		if(setting.hasStringValues(eval)) {
			return setting.getDisplayText(eval, asHtmlText);
		} else {
			String s = "<nicht vergeben>";
			if(asHtmlText) {
				return StringEscapeUtils.escapeHtml4(s);
			} else {
				return s;
			}
		}
	}

	@Override
	protected String isShowErrorDialog() {
		// getAction returns this same text.
		return getTargetName() + " f\u00fcr neue Evaluationen anpassen";
	}
	@Override
	public String getTitleKey() {
		return "Anpassen";
	}
	abstract String getTargetName();
	@Override
	public String getAction() {
		return isShowErrorDialog();
	}
	@Override
	public String getIconName() {
		return "specifications";
	}
}
