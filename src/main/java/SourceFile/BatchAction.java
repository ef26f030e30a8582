/*
 * Runs a list of mass-change operations over a list of items, reporting progress for each item and
 * collecting each step's note into one error dialog at the end. setup must be called with non-null
 * lists before execute, since execute reads both fields directly. Steps are the outer loop, so
 * every item gets the first step before any item gets the second.
 */
package SourceFile;

import java.util.List;

/**
 * Action that applies each {@link MassChangeOperation} to all items.
 */
public class BatchAction<T extends DbEntity> extends ActionTask
{
	private List<T> items;

	private List<MassChangeOperation<T>> steps;

	@Override
	public void execute()
	{

		int count = 0;
		// One progress tick per step and item pair: 3 items and 2 steps give a total of 6, with
		// count running from 0 to 5.
		int total = items.size() * steps.size();
		StringBuilder errorMessage = new StringBuilder();

		for(MassChangeOperation<T> action : steps)
		{
			String title = action.getProgressTitle();
			String message = action.getProgressMessage();

			for(T item : items)
			{
				fireProgress(count++, total, title, message);
				action.applyTo(item);
				item.isClosed();
			}

			// The note is read once per step, after all items have been processed, and notes are
			// appended with no separator between them.
			String error = action.getNote();
			if(error != null)
			{
				errorMessage.append(error);
			}
		}

		// The dialog appears only if some step left a non-empty note.
		if(errorMessage.toString().length() > 0)
		{
			SwingHelpers.showErrorMessage(errorMessage.toString());
		}

	}

	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.SINGLE;
	}

	/**
	 * A null list in either argument throws IllegalArgumentException and neither field is set;
	 * otherwise the given lists are stored as references.
	 */
	public void setup(List<T> items, List<MassChangeOperation<T>> steps)
	{
		if(items != null && steps != null)
		{
			this.items = items;
			this.steps = steps;
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}
}
