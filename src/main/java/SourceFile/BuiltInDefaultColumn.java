/*
 * Parameter-table column that shows each parameter's built-in default as text in the default
 * language.
 */
package SourceFile;

import de.talvano.common.Language;

public class BuiltInDefaultColumn extends TableColumn2 {
	final ParamTableModel owner;

	protected BuiltInDefaultColumn(ParamTableModel owner) {
		this.owner = owner;
	}

	@Override
	public String getName3() {
		return "Eingebauter Standardwert";
	}

	public String getText(int row) {
		Setting2 param = owner.getItem(row);

		// Enum parameters whose enum is a PublishMode show the display name of
		// PublishMode.defaultMode() instead of the parameter's own default text.
		if (param instanceof EnumSetting2
				&& ((EnumSetting2) param).getEnum(Application.getDatabase()) instanceof PublishMode) {
			return PublishMode.defaultMode().getDisplayName();
		}

		return owner.items[row].getDefaultText(null, Language.getDefaultLanguage());
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public Object getValue(int i) {
		return getText(i);
	}
}
