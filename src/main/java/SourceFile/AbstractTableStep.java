/*
 * Wizard page that shows the subclass's items in an assignment panel: each entry clears the
 * selected side and reloads the available side, and getRows returns what the user has selected.
 */
package SourceFile;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

public abstract class AbstractTableStep<T extends WizardModel, U extends Comparable<U>>
		extends WizardStep<T>
{
	private static final Logger LOGGER = Logger.getLogger(AbstractTableStep.class.getName());
	private AssignmentPanel2<U> table;

	@Override
	public void onEntered()
	{
		super.onEntered();
		// The selected list is emptied first so rows chosen on an earlier visit are dropped; table
		// is only created in createComponent, so that must run before this.
		table.assignItems(new ArrayList<>());
		List<U> items = getItems();
		table.setAvailableItems(new ArrayList<>(items));
		table.setAvailableComparator(createComparator(items));
	}

	/**
	 * Gets called while entering this page
	 *
	 * @return The items
	 */
	protected abstract List<U> getItems();

	protected Comparator<? super U> createComparator(List<U> items)
	{
		return null;
	}

	public List<U> getRows()
	{
		return table.getSelectedItems();
	}

	@Override
	public Component createComponent()
	{
		if (table == null)
		{
			table = AssignmentPanels.createEmptyManualPanel();
		}
		return table;
	}
}
