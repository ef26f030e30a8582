/*
 * Combo box whose entries are the Course values that ImageComment.findEventsWithPending returns
 * for the application database, with a placeholder labelled "Alle" whose empty value, from
 * getSelectedEntry, is null.
 */
package SourceFile;

import java.util.Collection;

public class AllEntriesFilter extends ValueComboBox {

	public AllEntriesFilter() {
		super(null);
	}

	@Override
	public void refresh() {

		super.refresh();
	}

	@Override
	public Collection<Course> calculateWidth() {

		return ImageComment.findEventsWithPending(Application.getDatabase());
	}

	@Override
	protected boolean usesPlaceholder() {

		return true;
	}

	protected Course getSelectedEntry() {

		return null;
	}

	@Override
	protected String getPlaceholderText() {

		return "Alle";
	}

	@Override
	protected Object getEmptyValue() {

		return getSelectedEntry();
	}
}
