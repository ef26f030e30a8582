/*
 * Table model listing font documents from the root area. Its columns are name, family, style,
 * weight, kind, unicode range, state, size and licence.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

class FontTableModel extends DocumentsTableModel
{

	FontTableModel()
	{
		super(Area2.getRoot(), false);
	}

	@Override
	protected String getConfigName()
	{
		return "FontsView.TableModelFonts";
	}

	@Override
	public TableColumn2<?>[] getColumns()
	{
		// The columns are built once and cached in columnsCache. Their order here fixes the column
		// indexes.
		if (columnsCache == null)
		{
			List<TableColumn2<?>> columns = new ArrayList<>();
			columns.add(new DocumentNameColumn(this));
			columns.add(new FontFamilyColumn(this));
			columns.add(new FontStyleColumn(this));
			columns.add(new FontWeightColumn(this));
			columns.add(new DocumentKindColumn(this));
			columns.add(new UnicodeRangeColumn(this));
			columns.add(new DocumentStateColumn(this));
			columns.add(new DocumentSizeColumn(this));
			columns.add(new LicenseColumn(this));
			columnsCache = columns.toArray(new TableColumn2[0]);
		}
		return columnsCache;
	}

	@Override
	protected void fillDocuments()
	{
		// Clearing first stops rows from an earlier load from showing up twice.
		documents.clear();
		documents.addAll(DocumentEntry.findPending(group));
	}
}
