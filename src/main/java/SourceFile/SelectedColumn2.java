/*
 * Boolean tick column whose values live in the owner's selectedParticipants list. Reading a cell
 * checks membership, and writing one adds or removes that row's participant.
 */
package SourceFile;

class SelectedColumn2 extends TableColumn2
{
	final ChooseParticipantsStep owner;

	SelectedColumn2(ChooseParticipantsStep owner)
	{
		this.owner = owner;
	}

	@Override
	protected int getDefaultWidth()
	{
		return 120;
	}


	@Override
	protected int getScreenWidth()
	{
		return 150;
	}

	@Override
	public String getName3()
	{
		return "Ausgew\u00e4hlt";
	}

	@Override
	protected Class<Boolean> getType()
	{
		return Boolean.class;
	}

	@Override
	protected boolean isCellEditable(int row)
	{
		// Always editable unless the database survey type is categorized; then only rows whose
		// participant has at least one selected survey can be edited.
		return !owner.isEnabledByConfig() || !owner.getTableModel().getParticipant(row).getSelectedSurveys().isEmpty();

	}

	@Override
	protected boolean isSelectable(int row)
	{
		return isCellEditable(row);
	}

	protected void setSelected(Boolean b, int row)
	{
		final Participant participant = owner.getTableModel().getParticipant(row);
		// Ticking adds the participant only when absent and unticking removes it, so this path
		// never puts a participant in the list twice.
		if (b && !owner.selectedParticipants.contains(participant))
		{
			owner.selectedParticipants.add(participant);
		}
		if (!b)
		{
			owner.selectedParticipants.remove(participant);
		}
	}

	public Boolean isSelected(int row)
	{
		final Participant participant = owner.getTableModel().getParticipant(row);
		return owner.selectedParticipants.contains(participant);
	}


	@Override
	public boolean isVisible()
	{
		return false;
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}

	@Override
	protected void setValueAt(Object aValue, int row)
	{
		setSelected((Boolean) aValue, row);
	}

	@Override
	public Object getValue(int row)
	{
		return isSelected(row);
	}
}
