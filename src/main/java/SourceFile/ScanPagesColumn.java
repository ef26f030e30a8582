/*
 * Column of the exam result table that shows how many scan pages a participant has. A localized
 * "none" text is shown when the participant's raw-data map is empty.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.HashMap;

public class ScanPagesColumn extends TableColumn2 {

	protected ScanPagesColumn(KlausResultTableModel model) {
		this.model = model;
	}

	@Override
	public String getValue(int r) {
		Course rd = model.getRow(r);
		HashMap<ScanPageKey, ScanEntry> multiMap = rd.getRawDataMap();
		if (multiMap.isEmpty()) {
			return Messages.getString("klausresult.tc.scans.none", new Object[0]);
		}
		// When the first participant has a PDF form, the result count for the default language is
		// shown instead of the number of raw-data entries.
		if (KlausApplication.hasPdfFormFirstParticipant()) {
			Course rd2 = model.getRow(r);
			return "" + rd2.getResultCount(Language.getDefaultLanguage());
		}
		return "" + multiMap.size();
	}

	@Override
	public String getName3() {
		return Messages.getString("klausresult.tc.scan.pages", new Object[0]);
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

	final KlausResultTableModel model;
}
