/*
 * Table model of an anonymous participant e-mail log: each row is one log entry, and the columns
 * are the address, the status and one message column per course of the current database. The
 * column objects read the shared entries list directly, so setEntries must run before rows are
 * drawn.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class AnonymousParticipantEmailLogModel extends AbstractDataTableModel {

	private static final Logger LOGGER = Logger.getLogger(AnonymousParticipantEmailLogModel.class.getName());
	List<MailLogEntry> entries = new ArrayList<>();

	@Override
	public TableColumn2<?>[] getColumns() {
		ArrayList<TableColumn2<?>> result = new ArrayList<>();
		result.add(new EmailAddressColumn(this));
		result.add(new EmailStatusColumn(this));
		Evaluation e = Application.getDatabase();
		// Numbers courses that share a short name: the first course named A gets occurrence 1 and
		// stores 2, the next one gets 2, and its column header reads A (2).
		HashMap<String, Integer> occurred = new HashMap<>();
		for(Course c: e.getCourses()) {
			String label = c.getName15();
			Integer count = occurred.get(label);
			if(count == null) count = 1;
			occurred.put(label, count + 1);
			result.add(new ParticipantEmailColumn(this, c, count));
		}
		return result.toArray(new TableColumn2[result.size()]);
	}

	@Override
	protected String getConfigName() {
		return "de.talvano.zensus.gui.views.TableModelAnonymousParticipantEMailLog";
	}

	public MailLogEntry getEntry(int row) {
		return entries.get(row);
	}

	@Override
	public int getRowCount() {
		return entries.size();
	}

	/**
	 * Replaces the log entries shown as rows.
	 */
	public void setEntries(List entries) {
		this.entries.clear();
		this.entries.addAll(entries);
	}

	@Override
	public Object getRowObject(int row) {
		return getEntry(row);
	}

}
