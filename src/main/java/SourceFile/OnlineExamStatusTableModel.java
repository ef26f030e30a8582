/*
 * Non-editable table model that lists the participants of an online exam together with the exam's
 * status object. setParticipants replaces the list, sorts it with the application's participant
 * comparator and fires a data change. The columns read rows through getParticipantAt, and the
 * started and submitted columns look up times in the shared status field.
 */
package SourceFile;

import de.talvano.zensus.configweb.OnlineExamStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class OnlineExamStatusTableModel extends FilteredTableModel {

	public OnlineExamStatusTableModel() {
		setEditable(false);
	}

	/**
	 * Sorting happens before the event is fired, so views repaint with the rows already in
	 * comparator order.
	 */
	public void setParticipants(Collection<Course> c, OnlineExamStatus status) {
		this.participants.clear();
		this.participants.addAll(c);
		this.status = status;
		Collections.sort(participants, KlausApplication.PARTICIPANT_COMPARATOR);
		fireTableDataChanged();
	}

	private List<Course> participants = new ArrayList<Course>();

	@Override
	public TableColumn2<?>[] getColumns() {
		// The columns are built once, on the first request, and reused after that; each column
		// holds this model.
		if (columns == null) {
			columns = new TableColumn2[] {

			new PasswordColumn(this),

					new FirstNameColumn6(this), new LastNameColumn7(this), new EmailColumn5(this),

					new KlopsStatusColumn(this), new StartedColumn(this), new SubmittedColumn(this),

			};
		}
		return columns;
	}

	@Override
	protected List<Course> getItems() {
		return participants;
	}

	@Override
	protected String getConfigName() {
		return "de.talvano.zensus.gui.views.TableModelOnlineExamStatus";
	}

	public Course getParticipant(int rowIndex) {
		return participants.get(rowIndex);
	}

	private TableColumn2<?>[] columns;

	@Override
	public int getRowCount() {
		return participants.size();
	}

	Course getParticipantAt(int rowIndex) {
		return getParticipant(rowIndex);
	}

	OnlineExamStatus status;

	@Override
	public Object getRowObject(int row) {
		return getParticipant(row);
	}
}
