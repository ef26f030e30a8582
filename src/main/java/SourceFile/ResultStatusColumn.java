/*
 * Column of the exam result table that shows a localized yes or no for each participant, depending
 * on whether the participant has any responses.
 */
package SourceFile;

public class ResultStatusColumn extends TableColumn2 {

	protected ResultStatusColumn(KlausResultTableModel model) {
		this.model = model;
	}

	@Override
	public String getValue(int r) {
		Course rd = model.getRow(r);
		// This checks hasResponses, not ScoreCache.hasAnyAnswer as the points columns do.
		boolean results = rd.hasResponses();
		if (results) {
			return Messages.getString("tmodelklausresult.resulttatuscol.yes", new Object[0]);
		}
		return Messages.getString("tmodelklausresult.resulttatuscol.no", new Object[0]);
	}

	@Override
	public String getName3() {
		return Messages.getString("tmodelklausresult.resulttatuscol.name", new Object[0]);
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	final KlausResultTableModel model;
}
