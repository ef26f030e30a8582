/*
 * Page view with three buttons for handling the page barcode 128: show the barcode zoom, give the
 * current page the exam's barcode, or queue IgnoreBarcodeWarningAllTask for every pending file.
 * The first two act on the shared RecoCorrectionPanel fields directly inside their Swing
 * listeners, while the all-pages path runs through ActionRunner. showPage is empty, so this view
 * keeps the same content whatever page is shown.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;

public class BarcodeTabPanel extends AbstractLayoutPanel
{
	final RecoCorrectionPanel panel5;

	BarcodeTabPanel(RecoCorrectionPanel factory)
	{
		super(factory);
		panel5 = factory;
		JLabel info = GuiFactory.createLabel2(Messages.getString("reco.bc128.tab.handle.barcode"));
		add(info);
		JButton ignoreCurrent = GuiFactory.createButton(Messages.getString("reco.bc128.bt.ignorewarning"));

		ignoreCurrent.addActionListener(e ->
		{
			// getBarcode128Value returns null when the exam barcode is invalid or the user
			// declines the confirmation, and the click then changes nothing.
			String validatedBarcode = panel5.getBarcode128Value();
			if(validatedBarcode == null) return;
			// The stage is read before setBarcode128 runs, so saveFileStatus receives the page's
			// stage from before the change.
			ProcessingStage state = ScanDirectories.stateOf(panel5.currentPage);
			panel5.currentPage.setBarcode128(validatedBarcode);
			panel5.saveFileStatus(state);
			// Rewinds the question position, then re-renders the buttons, the page list and the
			// question view for the changed page, showing it zoomed out.
			panel5.questionIndex = 0;
			panel5.updateButtonStates();
			panel5.pageList.repaint();
			panel5.setQuestionIndex(-1, ZoomState.ZOOMED_OUT, true);
			panel5.updateQuestionView();
		});
		JButton ignoreAll = GuiFactory.createButton(Messages.getString("reco.bc128.bt.ignorewarning.all"));
		ignoreAll.addActionListener(e ->
		{
			if(SwingHelpers.showConfirmDialog(
				Messages.getString("reco.bc128.bt.ignorewarning.all"),
				Messages.getString("reco.bc128.he.ignorewarning.all")))
			{
				// Only the confirmation runs here; the task itself calls getBarcode128Value, so
				// the user is asked to confirm the barcode change a second time.
				ActionRunner.enqueueAction(new IgnoreBarcodeWarningAllTask(this));
			}
		});
		JButton showBarcodePage = GuiFactory.createButton(Messages.getString("reco.bt.show.bc128"));
		showBarcodePage.addActionListener(e->
		{
			// Switches the image to the BARCODE128 zoom, marks the zoom button selected so it
			// matches, and redraws the image.
			panel5.currentZoom = ZoomState.BARCODE128;
			panel5.zoomIncreaseButton.setSelected(true);
			panel5.refreshImage();
		});
		add(showBarcodePage);
		add(ignoreCurrent);
		add(ignoreAll);
	}

	@Override
	public void showPage(AbstractRecognizedPage recoData)
	{
	}

	@Override
	public Component getComponent()
	{
		return this;
	}

}
