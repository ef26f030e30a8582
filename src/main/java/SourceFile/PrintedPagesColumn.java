/*
 * Column of the exam result table that shows, as an Integer, each participant's result count for
 * the default language. The column is not resizable and has a default width of 80.
 */
package SourceFile;

import de.talvano.common.Language;

public class PrintedPagesColumn extends TableColumn2 {

	protected PrintedPagesColumn(KlausResultTableModel model) {
		this.model = model;
	}

	@Override
	public Integer getValue(int r) {
		Course rd = model.getRow(r);
		return rd.getResultCount(Language.getDefaultLanguage());
	}

	@Override
	public String getName3() {
		return Messages.getString("klausresult.tc.printed.pages", new Object[0]);
	}

	@Override
	protected Class<Integer> getType() {
		return Integer.class;
	}

	@Override
	public int getDefaultWidth() {
		return 80;
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	final KlausResultTableModel model;
}
