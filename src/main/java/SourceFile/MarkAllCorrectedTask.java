/*
 * Marks every page in the page list as corrected. For each file it loads the data, optionally
 * scores unmarked free texts as zero, calls markAllCorrected, updates the file status and saves
 * the file. Problems returned by markAllCorrected are collected as HTML list fragments, and
 * getFailureMessages hands them to the caller after the task finishes. A failed write stops the
 * run with an ImportException that names the image file.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MarkAllCorrectedTask extends ActionTask
{
	private final List<String> messages = new ArrayList<>();
	private final boolean markUnmarkedFreetext;
	final RecoCorrectionPanel panel;

	MarkAllCorrectedTask(RecoCorrectionPanel panel, boolean unscoredFreetext)
	{
		this.panel = panel;
		markUnmarkedFreetext = unscoredFreetext;
	}

	@Override
	public void execute() throws ImportException
	{
		int totalSize = panel.pageList.getModel().getSize();

		for (int i = 0; i < totalSize; i++)
		{
			File f = panel.pageList.getModel().getElementAt(i);
			AbstractRecognizedPage rpd = panel.recoFetcher.fetchRecData(f);
			if (rpd == null) continue;

			// The stage is read before any change, so updateFileStatus receives the page's former
			// stage.
			ProcessingStage state = ScanDirectories.stateOf(rpd);

			fireProgress(i, totalSize, getName(), rpd.getImageFileName());
			if(markUnmarkedFreetext)
			{
				rpd.getRecoPageData().markUmarkedFreetextsAsZero();
			}
			// A non-empty result explains why the page could not be fully marked. The page is
			// still saved and only the text is kept for the report.
			String problem = rpd.getRecoPageData().markAllCorrected();
			panel.updateFileStatus(Application.getScanDirectories(), rpd, f, state);

			try
			{
				RecFile.writeRecoPage(f, rpd);
			}
			catch(IOException e1)
			{
				throw new ImportException(rpd.getImageFileName(), e1);
			}

			if(!Stuff.isNullOrEmpty(problem))
			{
				StringBuffer message = new StringBuffer();
				message.append(HtmlTags.wrapListItem(rpd.getImageFileName() + ":"));
				message.append(HtmlTags.wrapUnorderedList(problem));
				messages.add(message.toString());
			}
		}
	}

	@Override
	public String getName()
	{
		return Messages.getString("reco.bt.set.pages.do.not.need.more.correction");
	}

	public List<String> getFailureMessages()
	{
		return messages;
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.SINGLE;
	}
}
