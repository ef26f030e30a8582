/*
 * Table model for the system-wide list. It places area and project columns before the base job
 * columns, makes the description column read-only, and stores its layout under its own
 * configuration name.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Table model to display {@link ServerJob}s across the whole system.
 */
class SystemJobsTableModel extends JobsTableModel {

	@Override
	public TableColumn2<?>[] getColumns() {
		TableColumn2<?>[] oldColumns = super.getColumns();
		// The base columns are cached by JobsTableModel, so the same description column is set
		// read-only on each call, while the two extra columns are created anew each time.
		List<TableColumn2<?>> c = new ArrayList<>(oldColumns.length + 2);
		c.add(new SubareaColumn(this));
		c.add(new JobProjectColumn(this));
		CollectionUtils.addAll(c, oldColumns);
		for (TableColumn2<?> col: c) {
			if (col instanceof JobDescriptionColumn) {
				((JobDescriptionColumn) col).setEditable(false);
			}
		}
		return c.toArray(new TableColumn2<?>[0]);
	}

	@Override
	protected String getConfigName() {
		return "SystemwideJobs";
	}

}
