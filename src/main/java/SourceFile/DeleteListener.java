/*
 * Handles the trash view's delete button: unless copyValue(true) returns true, the selected items
 * are passed to the view's remover, which was created with true.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

class DeleteListener implements ActionListener
{
	final TrashView view;

	DeleteListener(TrashView view)
	{
		this.view = view;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (view.copyValue(true))
		{
			return;
		}
		List<? extends Item<?>> toDelete = view.getSelectedItems();
		view.deleter.removeSelected(toDelete);
	}
}
