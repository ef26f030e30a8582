/*
 * Abstract table model that lists the images of one evaluation that match a type filter. refresh
 * reloads the rows from listImages and then notifies listeners. The five columns are built once
 * and read their rows through rowAt.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public abstract class FileTableModel extends AbstractDataTableModel {

	private final List<EvalImage> rows = new ArrayList<>();
	private final Evaluation questionnaire;
	private final ImageType2 filter;
	private TableColumn2<?>[] columnsCache;

	FileTableModel(Evaluation questionnaire, ImageType2 filter) {
		this.questionnaire = questionnaire;
		this.filter = filter;
	}

	void refresh() {
		fillRows();
		fireTableDataChanged();
	}

	protected void fillRows() {
		// Clearing first keeps refresh from appending a second copy of the rows.
		rows.clear();

		// The evaluation and the filter are fixed at construction, so each refresh repeats the
		// same query.
		rows.addAll(questionnaire.listImages(filter));
	}

	@Override
	public TableColumn2<?>[] getColumns() {
		if (columnsCache == null) {
			columnsCache = new TableColumn2[] { new FileNameColumn(this), new FileDescriptionColumn(this),
					new FileTypeColumn(this), new FileSizeColumn(this), new OrderColumn(this) };
		}

		return columnsCache;

	}

	public EvalImage getRow(int rowIndex) {
		return rows.get(rowIndex);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	EvalImage rowAt(int row) {
		return rows.get(row);
	}

	@Override
	public Object getRowObject(int row) {
		return getRow(row);
	}
}
