/*
 * Fixed-width String column showing, per row, the earliest file date among the course's scanned
 * entries, formatted as date-time text. Rows without scans, or without any usable date, get
 * localized texts instead.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class ScanTimeColumn
		extends TableColumn2 {
	final KlausResultTableModel model;

	/**
	 * Create a new instance of the scan time column.
	 */
	protected ScanTimeColumn(KlausResultTableModel model) {
		super();
		this.model = model;
	}

	/**
	 * Returns the earliest known file date of the scans.
	 */
	public String getCell(int row) {
		HashMap<ScanPageKey, ScanEntry> map = model.getRow(row).getRawDataMap();

		if (map.isEmpty()) {
			return Messages.getString("klausresult.tc.scans.none"); //$NON-NLS-1$
		}

		Date earlyDate = null;

		for (Iterator<ScanPageKey> it = map.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			ScanEntry entry = map.get(key);
			Date fileDate = entry.getFileDate();

			// Dates at or before the epoch are skipped; if every entry is skipped, the
			// unknown-file text is shown.
			if (fileDate.getTime() > 0) {
				// Keeps the minimum; for example, entries at 10:05 and 09:40 give 09:40.
				if (earlyDate == null || earlyDate.after(fileDate)) {
					earlyDate = fileDate;
				}
			}
		}

		if (earlyDate != null) {
			return Stuff.formatDateTime(earlyDate);
		} else {
			return Messages.getString("generic.unknown.file"); //$NON-NLS-1$
		}
	}

	@Override
	public String getName3() {
		return Messages.getString("klausresult.tc.scantime"); //$NON-NLS-1$
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public int getDefaultWidth() {
		return 80;
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	@Override
	public Object getValue(int rowIndex) {
		return getCell(rowIndex);
	}
}
