/*
 * Marks every question of the current page as corrected and saves its status with the stage read
 * beforehand. It then refreshes the list and selection and shows any returned error text as a
 * note. A missing page, or a page without reco page data, is ignored.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MarkPageCorrectedAction extends AbstractAction
{
	final RecoCorrectionPanel panel;

	MarkPageCorrectedAction(RecoCorrectionPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (panel.currentPage != null && panel.currentPage.isRecoPageData())
		{
			ProcessingStage state = ScanDirectories.stateOf(panel.currentPage);
			String errorMessage = panel.currentPage.getRecoPageData().markAllCorrected();
			panel.saveFileStatus(state);
			panel.pageList.repaint();
			panel.refreshSelection();

			if (errorMessage != null)
			{
				GuiFactory.showTitledDialog(
					Messages.getString("generic.note"),
					Messages.getString("reco.er.can.not.mark.page.as.corrected", errorMessage));
			}
		}
	}
}
