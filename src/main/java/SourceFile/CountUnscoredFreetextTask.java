/*
 * Background task that walks every file in the panel's page list, loads its recognition data and
 * adds countUnscoredFreetext to unscoredCount. MarkAllPagesCorrectedAction reads that total in its
 * finish listener.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;

class CountUnscoredFreetextTask extends ActionTask
{
	int unscoredCount = 0;
	final RecoCorrectionPanel panel;

	CountUnscoredFreetextTask(RecoCorrectionPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void execute()
	{
		int totalSize = panel.pageList.getModel().getSize();

		for(int i = 0; i < totalSize; i++)
		{
			File f = panel.pageList.getModel().getElementAt(i);
			AbstractRecognizedPage rpd = panel.recoFetcher.fetchRecData(f);
			// Files without loadable data add nothing and report no progress.
			if (rpd == null) continue;
			unscoredCount += rpd.countUnscoredFreetext();
			fireProgress(i, totalSize, getName(), rpd.getImageFileName());
		}
	}
	@Override
	public String getName()
	{
		return Messages.getString("reco.ti.check.unscored.freetext");
	}
	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.SINGLE;
	}
}
