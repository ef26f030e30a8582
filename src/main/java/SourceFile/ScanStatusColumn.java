/*
 * Column of the exam result table that shows each participant's scan status text, obtained from
 * KlausResultTableModel.getScanStatus with false as the second argument.
 */
package SourceFile;

public class ScanStatusColumn extends TableColumn2 {

	protected ScanStatusColumn(KlausResultTableModel model) {
		this.model = model;
	}

	@Override
	public String getValue(int r) {
		Course rd = model.getRow(r);
		return KlausResultTableModel.getScanStatus(rd, false);
	}

	@Override
	public String getName3() {
		return Messages.getString("tmodelklausresult.scanstatuscol.name", new Object[0]);
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	final KlausResultTableModel model;
}
