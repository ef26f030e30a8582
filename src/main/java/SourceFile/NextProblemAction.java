/*
 * Jumps to the next place needing correction. If the current page is not ignored and needs
 * attention, it scrolls within that page. Otherwise it scans the files to show, fetching each
 * page's data, selects the first page needing attention and scrolls to its first flagged question
 * or block. If a full pass finds no such page, the finish button is enabled. Both lookup helpers
 * scan the panel's question list linearly and return -1 when nothing matches.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoQuestionBlockData;
import de.talvano.zensus.paper.RecoQuestionData;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;

import org.jetbrains.annotations.NonNls;

class NextProblemAction extends AbstractAction
{
	NextProblemAction(RecoPanel p)
	{
		super();
		panel = p;
	}

	final RecoPanel panel;


	/**
	 * Matches only RecoQuestionData items by id, so a question block with the same id is skipped.
	 */
	private int findQuestionIndex(@NonNls String questionId)
	{
		int n = panel.getQuestionListSize();
		for(int i = 0; i < n; i++)
		{
			Object o = panel.getQuestionItem(i);
			if(o instanceof RecoQuestionData && ((RecoQuestionData)o).getId().equals(questionId))
			{
				return i;
			}
		}

		return -1;
	}

	private int findQuestionBlockIndex(@NonNls String questionBlockId)
	{
		int n = panel.getQuestionListSize();
		for(int i = 0; i < n; i++)
		{
			Object o = panel.getQuestionItem(i);
			if(o instanceof RecoQuestionBlockData && ((RecoQuestionBlockData)o).getId().equals(questionBlockId))
			{
				return i;
			}
		}

		return -1;
	}


	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(panel.currentPage == null)
			return;

		if(!panel.currentPage.isIgnored() && panel.needsAttention(panel.currentPage))
		{
			RecoPanel.LOG.log(Level.FINE, "Current page needs correction. Scrolling to it"); //$NON-NLS-1$

			// With a page-level reason no single question is flagged, so the question view is only
			// refreshed.
			if(panel.currentPage.getPageNeedsCorrectionReason() == null)
			{
				int questionIndex = -1;
				{
					String questionId = panel.currentPage.getFirstNeedsCorrectionQuestionId();
					if(!Stuff.isNullOrEmpty(questionId))
						questionIndex = findQuestionIndex(questionId);
				}

				int questionBlockIndex = -1;
				{
					String questionBlockId = panel.currentPage.getFirstNeedsCorrectionQuestionBlockId();
					if(!Stuff.isNullOrEmpty(questionBlockId))
						questionBlockIndex = findQuestionBlockIndex(questionBlockId);
				}

				// The earlier list position wins; for example, a question at 5 and a block at 3
				// give 3. If neither is found, -1 is passed on to goToQuestion.
				int index = -1;
				if(questionIndex != -1 && questionBlockIndex != -1)
					index = Math.min(questionIndex, questionBlockIndex);
				else if(questionIndex != -1)
					index = questionIndex;
				else if(questionBlockIndex != -1)
					index = questionBlockIndex;


				panel.goToQuestion(index, ZoomState.fromValue(index), true);
			}
			else
			{
				panel.updateQuestionView();
			}

			return;
		}

		// Search from current file
		RecoPanel.LOG.log(Level.FINE, "Scanning for next problem"); //$NON-NLS-1$
		List<File> files = panel.getFilesToShow();
		int size = files.size();
		for(int i = 0; i < size; i++)
		{
			// Scanning starts at the current file and wraps around, so each file is checked once;
			// with fileIndex -1 scanning starts at the first file.
			int index = (Math.max(panel.fileIndex, 0) + i) % size;
			if(index < 0)
				continue;

			File recoData = files.get(index);
			AbstractRecognizedPage pageData = panel.recoFetcher.fetchRecData(recoData);

			// Pages without fetched data, ignored pages and pages that need no attention are
			// skipped.
			if(pageData != null && !pageData.isIgnored() && panel.needsAttention(pageData))
			{
				RecoPanel.LOG.log(Level.FINE, "Found problem in:" + panel.errorChecker.describeLocation(pageData, recoData, true)); //$NON-NLS-1$
				// The file is selected and the selection refreshed before the flagged ids are read
				// from panel.currentPage below.
				panel.setFileIndex(index);

				panel.refreshSelection();

				if(pageData.getPageNeedsCorrectionReason() == null)
				{
					// Unlike the current-page branch, the question id takes precedence here, and
					// the block id is tried only when it is empty. With a page-level reason,
					// selecting the page is all that happens.
					String questionId = panel.currentPage.getFirstNeedsCorrectionQuestionId();
					int questionIndex = -1;
					if(!Stuff.isNullOrEmpty(questionId))
						questionIndex = findQuestionIndex(questionId);
					else
					{
						String questionBlockId = panel.currentPage.getFirstNeedsCorrectionQuestionBlockId();
						if(!Stuff.isNullOrEmpty(questionBlockId))
							questionIndex = findQuestionBlockIndex(questionBlockId);
					}


					panel.goToQuestion(questionIndex, ZoomState.fromValue(questionIndex), true);
				}

				return;
			}
		}

		// Reached only when no file in the pass needs attention.
		panel.finishButton.setEnabled(true);
	}
}
