/*
 * Header bound to its ModelTable through setTable that draws the columns of the given column
 * model.
 */
package SourceFile;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * The header of a {@link ModelTable}, showing the columns of the given column model for that
 * table.
 */
class ModelTableHeader extends JTableHeader {

	ModelTableHeader(ModelTable<?> table, TableColumnModel columnModel) {
		super(columnModel);
		setTable(table);
	}
}
