/*
 * String-list table of answers that supplies the answer column title and a fixed storage key. The
 * second constructor also passes a maximum on to the base model.
 */
package SourceFile;

public class DAnswerTableModel extends StringListTableModel {

	public DAnswerTableModel(ValueChangeListener listener) {
		super(listener);
	}

	public DAnswerTableModel(ValueChangeListener listener, int max) {
		super(listener, max);
	}

	@Override
	public String getTitle() {
		return Messages.getString("delementtablemodel.tc.answer");
	}

	@Override
	protected String getStorageKey() {
		return "de.talvano.zensus.gui.designer2.model.DAnswerTableModel";
	}
}
