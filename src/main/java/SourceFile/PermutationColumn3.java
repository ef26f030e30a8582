/*
 * Column of the exam result table that shows the name KlausApplication gives to each participant's
 * permutation. It has a default width of 50 and a localized header.
 */
package SourceFile;

class PermutationColumn3 extends TableColumn2 {

	PermutationColumn3(KlausResultTableModel model) {
		this.model = model;
	}

	@Override
	public String getValue(int r) {
		Course rd = model.getRow(r);
		return KlausApplication.getPermutationName(rd);
	}

	@Override
	public String getName3() {
		return Messages.getString("klausresult.tc.permutation", new Object[0]);
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public int getDefaultWidth() {
		return 50;
	}

	final KlausResultTableModel model;
}
