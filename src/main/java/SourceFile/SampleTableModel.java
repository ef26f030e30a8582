package SourceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabellenmodell zum Editieren einer Liste von {@link SampleEntry} mit einer
 * Auswahlspalte für das Optionsfeld.
 * 
 */
class SampleTableModel extends AbstractDataTableModel {

	List<SampleEntry> rows = new ArrayList<>();

	/**
	 * Fifteen rows of random sample data let the font preview show a filled table.
	 */
	SampleTableModel() {
		// The false argument is passed on unchanged to the base model.
		super(false);

		for (int i = 0; i < 15; i++) {
			rows.add(new SampleEntry());
		}

		onRefresh();
		// super(false) leaves the columns to the subclass, as in DAnswerRangeTableModel.
		applyConfiguration();
	}

	@Override
	public TableColumn2<?>[] getColumns() {
		// Column order fixes the display: name, description, flag, number.
		return new TableColumn2[] {
				new StringColumn(this, 1),
				new StringColumn(this, 2),
				new BooleanColumn(this),
				new IntegerColumn(this)
				};
	}

	@Override
	protected String getConfigName() {
		return "test";
	}

	public SampleEntry getRow(int index) {
		return rows.get(index);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}
	
	@Override
	public Object getRowObject(int index) {
		return getRow(index);
	}
}
