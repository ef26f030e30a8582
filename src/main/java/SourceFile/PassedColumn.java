/*
 * Column of the exam result table that shows a localized yes or no for each participant. The
 * answer depends on whether the score cache reports the participant as passed, and the column can
 * be resized.
 */
package SourceFile;

class PassedColumn extends TableColumn2 {

	PassedColumn(KlausResultTableModel model) {
		this.model = model;
	}

	@Override
	public String getValue(int r) {
		boolean passed = ScoreCache.isPassed(model.getRow(r));
		if (passed) {
			return Messages.getString("tmodelklausresult.passedcol.yes", new Object[0]);
		}
		return Messages.getString("tmodelklausresult.passedcol.no",new Object[0]);
	}

	@Override
	public String getName3() {
		return Messages.getString("tmodelklausresult.passedcol.name",new Object[0]);
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	final KlausResultTableModel model;
}
