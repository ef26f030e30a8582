/*
 * Read-only count column for portal accounts. Its header and its longer label both take the course
 * term name from Course, so they follow whatever term that call returns.
 */
package SourceFile;

import java.util.List;

/**
 * Anzahl der mit dem Account verknüpften Lehrveranstaltungen
 */
class LinkedParticipantCountColumn extends TableColumn2<Integer> {
	final PortalAccountTableModel model;

	LinkedParticipantCountColumn(PortalAccountTableModel model) {
		this.model = model;
	}

	/**
	 * VaListUtil.getVaList may yield null for an account; that case counts as 0 instead of
	 * failing. Any other list counts by its size, so an empty list also gives 0.
	 */
	public Integer getLinkedParticipantCount(int row) {
		List<?> variableAssignments = VaListUtil.getVaList(model.accountAt(row));
		if (variableAssignments == null) {
			return 0;
		}
		return variableAssignments.size();
	}

	@Override
	public String getName3() {
		return Course.getTermName();
	}

	@Override
	public String getLabel() {
		return "Anzahl der mit dem Portal-Account verknüpften " + Course.getTermName();
	}

	@Override
	protected Class<Integer> getType() {
		return Integer.class;
	}

	@Override
	public int getDefaultWidth() {
		return 100;
	}

	@Override
	public Integer getValue(int rowIndex) {
		return getLinkedParticipantCount(rowIndex);
	}
}
