/*
 * Base table model for portal accounts. setAccounts replaces the row list and caches its size for
 * getRowCount. getColumns builds the login, display name, e-mail and linked-count columns,
 * followed by the subclass's extra columns.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class PortalAccountTableModel extends FilteredTableModel {

	private TableColumn2<?>[] columns;
	
	private List<PortalAccount> rows = new ArrayList<PortalAccount>();

	/**
	 * Kept equal to rows.size() only by setAccounts; changing the list returned by getItems
	 * through other paths leaves this count out of step.
	 */
	private int rowCount;

	public PortalAccountTableModel() {
	}

	@Override
	protected String getConfigName() {
		return "de.talvano.zensus.gui.views.TableModelPortalAccount";
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	public PortalAccount getPortalAccount(int rowIndex) {
		return accountAt(rowIndex);
	}

	public void setAccounts(Collection<PortalAccount> accounts) {
		rows.clear();
		rows.addAll(accounts);
		rowCount = rows.size();
	}

	PortalAccount accountAt(int rowIndex) {
		return rows.get(rowIndex);
	}

	@Override
	public synchronized TableColumn2<?>[] getColumns() {
		// Built once while holding the lock, so createExtraColumns runs at most once per model and
		// every caller gets the same array.
		if (columns == null) {
			final List<TableColumn2<?>> cols = new ArrayList<>();
			cols.add(new LoginColumn(this));
			cols.add(new DisplayNameColumn(this));
			cols.add(new AccountEmailColumn(this));
			cols.add(new LinkedParticipantCountColumn(this));
			cols.addAll(createExtraColumns());
			columns = cols.toArray(new TableColumn2[0]);
		}
		return columns;
	}

	abstract Collection<? extends TableColumn2<?>> createExtraColumns();

	@Override
	protected List<PortalAccount> getItems() {
		return rows;
	}

	@Override
	public Object getRowObject(int row) {
		return getPortalAccount(row);
	}
}
