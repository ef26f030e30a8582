/*
 * Column of the exam result table that lists the scan file names behind each participant's raw
 * data, sorted and joined with commas. A localized "none" text is shown when the raw-data map is
 * empty.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ScanFilesColumn extends TableColumn2 {

	protected ScanFilesColumn(KlausResultTableModel model) {
		this.model = model;
	}

	@Override
	public String getValue(int r) {
		Course rd = model.getRow(r);
		HashMap<ScanPageKey, ScanEntry> multiMap = rd.getRawDataMap();
		if (multiMap.isEmpty()) {
			return Messages.getString("klaus.de.permu.name.none", new Object[0]);
		}
		ArrayList<String> list = new ArrayList<>();
		// One name is collected per raw-data entry and duplicates are kept. Sorting afterwards
		// makes the output independent of the HashMap's iteration order.
		for (ScanPageKey key : multiMap.keySet()) {
			ScanEntry se = multiMap.get(key);
			list.add(se.getFileName());
		}
		Collections.sort(list);

		StringBuilder buffer = new StringBuilder();
		boolean first = true;
		for (String value : list) {
			if (first) {
				first = false;
			} else {
				buffer.append(", ");
			}
			// results entered by hand carry a fixed marker instead of a file name
			if (Messages.equalsCollated(value, "manually created result")) {
				value = Messages.getString("klausresult.tc.scan.manually.inserted", new Object[0]);
			}
			buffer.append(value);
		}
		return buffer.toString();
	}

	@Override
	public String getName3() {
		return Messages.getString("klausresult.tc.scan.files",new Object[0]);
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public int getDefaultWidth() {
		return 120;
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	final KlausResultTableModel model;
}
