/*
 * Writes the exam's barcode 128 into every pending file whose recognition data reports an invalid
 * barcode against it. Each changed file is saved, and updateFileStatus is then called with
 * ID_INVALID as its stage. Afterwards the page on screen gets the same barcode and the panel views
 * are reset, as the single-page button does. A version error or a write error stops the loop with
 * an exception. Files handled before the failure keep their changes, and later files are not
 * touched.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

class IgnoreBarcodeWarningAllTask extends ActionTask
{
	final BarcodeTabPanel panel;
	IgnoreBarcodeWarningAllTask(BarcodeTabPanel barcodeTabPanel)
	{
		this.panel = barcodeTabPanel;
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.SINGLE;
	}

	@Override
	public String getName()
	{
		return Messages.getString("reco.bc128.ti.ignorewarning.all");
	}

	@Override
	public void execute() throws DataException
	{
		// Null means the barcode is unusable or the user declined, and then no file is read or
		// changed.
		String barcode = panel.panel5.getBarcode128Value();
		if(barcode == null) return;
		ScanDirectories dir = Application.getScanDirectories();
		int totalSize = panel.panel5.pendingFiles.size();
		for(int i = 0; i < totalSize; i++)
		{
			// Progress is reported only on every tenth file: for 25 files, at indexes 0, 10 and
			// 20.
			if(i%10 == 0)
			{
				fireProgress(i,
					totalSize,
					Messages.getString("reco.bc128.ti.ignorewarning.all"),
					Messages.getString("actionrunner.in.generic.running"));
			}
			File f = panel.panel5.pendingFiles.get(i);
			try
			{
				AbstractRecognizedPage rpd = panel.panel5.recFetcher.fetchRecData(f);
				if (rpd == null) continue;
				// Only pages whose stored barcode is invalid against the exam barcode are
				// rewritten. Other files are read but left as they are.
				boolean invalidBc = rpd.hasInvalidBarcode128(barcode);
				if(invalidBc)
				{
					rpd.setBarcode128(barcode);
					// The file is written before its status is updated, so a failed write leaves
					// that file's status unchanged.
					RecFile.writeRecoPage(f, rpd);
					panel.panel5.updateFileStatus(dir, rpd, f, ProcessingStage.ID_INVALID);
				}
			}
			catch(AbstractRecognizedPage.VersionException ver)
			{
				throw new DetailedException(Messages.getString("reco.er.rec.recodata.too.new"), ver);

			}
			catch(IOException io)
			{
				RecoCorrectionPanel.logger.log(Level.SEVERE, "saving rec file", io);
				throw new ImportException(Messages.getString("reco.er.rec.recodata.could.not.save"), io);
			}
		}
		// The page on screen is changed only in memory here. Its file was already rewritten in the
		// loop if it was pending and invalid.
		panel.panel5.currentPage.setBarcode128(barcode);
		panel.panel5.questionIndex = 0;
		panel.panel5.updateButtonStates();
		panel.panel5.pageList.repaint();
		panel.panel5.setQuestionIndex(-1, ZoomState.ZOOMED_OUT, true);
		panel.panel5.updateQuestionView();
	}

}
