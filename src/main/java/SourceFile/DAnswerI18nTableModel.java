/*
 * Translation table for answer texts. It passes the listener and user flag to its base model and
 * supplies the answer column title and a fixed storage key.
 */
package SourceFile;

public class DAnswerI18nTableModel extends TranslationTableModel {

	public DAnswerI18nTableModel(ValueChangeListener listener, boolean user) {
		super(listener, user);
	}

	@Override
	protected String getTitle() {
		return Messages.getString("delementtablemodel.tc.answer");
	}

	@Override
	protected String getStorageKey() {
		return "de.talvano.zensus.gui.designer2.model.DAnswerTableI18nModel";
	}
}
