/*
 * Handles the filter text binding's callbacks. After a filter is applied or reset, it moves the
 * panel to the first listed page, or to no page when the list is empty, and sets questionIndex to
 * -1. When the list has no selection listeners, both handlers attach listSelectionListener for
 * their own selection changes and detach it again at the end. They read and write the panel's
 * fields directly.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.JTextComponent;

class RecoFilterSelectionUpdater extends FileTextBinding
{
	final RecoCorrectionPanel panel;

	RecoFilterSelectionUpdater(RecoCorrectionPanel panel, FileSearchModel model, JTextComponent textField)
	{
		super(model, textField);
		this.panel = panel;
	}

	@Override
	protected void onFilterApplied()
	{
		boolean removeListener = false;
		// The check is for any listener at all, not for listSelectionListener itself.
		if(panel.pageList.getListSelectionListeners().length == 0)
		{
			panel.pageList.addListSelectionListener(panel.listSelectionListener);
			removeListener = true;
		}
		List<File> files = new ArrayList<File>();
		if(panel.pageList.getModel().getSize() > 0)
		{
			// setFileIndex(0) runs before the files are copied, and currentFile is then taken at
			// panel.fileIndex from the copy. With three matching files, files holds 3 entries.
			panel.setFileIndex(0);
			for(int i = 0; i < panel.pageList.getModel().getSize(); i++)
			{
				files.add(panel.pageList.getModel().getElementAt(i));
			}
			panel.currentFile = files.get(panel.fileIndex);

			try
			{
				// On a version error, a dialog is shown and the handler returns at once. That
				// skips the questionIndex reset and the selection, and a listener attached above
				// stays attached.
				panel.currentPage = panel.recFetcher.fetchRecData(panel.currentFile);
				panel.updateIgnoreButton();
			}
			catch(AbstractRecognizedPage.VersionException e1)
			{
				GuiFactory.showErrorDialog(Messages.getString("reco.er.rec.recodata.too.new"));
				return;
			}
		}
		else
		{
			panel.setFileIndex(-1);
		}

		panel.questionIndex = -1;

		if(panel.currentFile != null)
		{
			// Selection prefers the current file, and the true argument also scrolls it into view.
			panel.pageList.setSelectedValue(panel.currentFile, true);
		}
		else if(panel.pageList.getModel().getSize() > 0)
		{
			panel.pageList.setSelectedIndex(0);
		}
		else
		{
			panel.pageList.clearSelection();
		}

		if(removeListener)
		{
			panel.pageList.removeListSelectionListener(panel.listSelectionListener);
		}
	}

	@Override
	protected void onFilterReset()
	{
		boolean removeListener = false;
		if(panel.pageList.getListSelectionListeners().length == 0)
		{
			panel.pageList.addListSelectionListener(panel.listSelectionListener);
			removeListener = true;
		}
		if(panel.pageList.getModel().getSize() > 0)
		{
			// Reset selects the first row, or clears the selection, without loading page data
			// here.
			panel.setFileIndex(0);
			panel.pageList.setSelectedIndex(0);
		}
		else
		{
			panel.setFileIndex(-1);
			panel.pageList.clearSelection();
		}

		panel.questionIndex = -1;
		if(removeListener)
		{
			panel.pageList.removeListSelectionListener(panel.listSelectionListener);
		}
	}
}
