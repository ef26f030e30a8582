/*
 * Directory import view for PDF forms, enabled only when
 * KlausApplication.hasPdfFormFirstParticipant() is true, the case in which CornersAnnotationView
 * is disabled. It adds a start button and a file-count label under the inherited directory
 * chooser. Choosing a directory updates the count, runs the chooser's previous listener and asks
 * the owner to refresh views. The start button queues an AnalyzeQuestionnairesTask on the chosen
 * directory.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class PdfFormImportView extends ScanDirView
{
	AnalyzeQuestionnairesTask importTask;

	public PdfFormImportView(final ViewRegistry e2)
	{
		super(e2);
	}

	

	@Override
	protected String isShowErrorDialog()
	{
		return Messages.getString("klausrecoimportview.import") + " PDF-Formulare";
	}

	
	@Override
	public String getTitleKey()
	{
		return isShowErrorDialog();
	}
	
	@Override
	public String getIconName()
	{
		return "scan_pdf_form";
	}

	
	
	@Override
	protected JComponent createContent()
	{
		JComponent marginPanel = super.createContent();
		
		final MigPanel panel = new MigPanel(new LC().wrapAfter(1).insetsAll("0"), new AC().grow(100f).align("center"));

		final IconButton btnStart = GuiFactory.createButton2(Messages.getString("klausrecoimportview.import"), IconLoader.loadIconSized("start_scan_normal", new Dimension(40, 28)));
		btnStart.setFont(UiConstants.TEXT_BOLD_FONT);
		
		btnStart.addActionListener(e -> startImport());
		
		
		final JLabel count = SwingHelpers.addLabel(panel, "", true);
		final ActionListener previousListener = dirChooser.getActionListener();
		// The previous listener is captured before the replacement and is still called after the
		// count update, so the inherited handling keeps working.
		dirChooser.setActionListener(event -> {
			 
			count.setText("Es sind " + Stuff.countFiles(dirChooser.getDirectory(), RecFile.PDF_FILE_FILTER) + " PDF-Formulare enthalten.");
			previousListener.actionPerformed(event);
			
			owner.refreshViews();
		});
		panel.add(GuiFactory.createLabel(Messages.getString("recoimportview.start.import"), UiConstants.TITLE_BOLD_FONT));
		panel.add(btnStart, new CC().gapY("rel", "30px"));

		marginPanel.add(panel, new CC().spanX().growX().pushX());
		
		return marginPanel;
	}

	@Override
	protected String getDirHelpText()
	{
		return Messages.getString("klausrecoimportview.choose.dir.help.pdfform");
	}

	/**
	 * Without a chosen directory the summary shows a fixed message; otherwise it counts the PDF
	 * files there on each call.
	 */
	@Override
	public String[] getLines()
	{
		if (dirChooser == null || dirChooser.getDirectory() == null)
			return new String[] { Messages.getString("klausgetresults.freetextscoring.source") };

		final int count = Stuff.countFiles(dirChooser.getDirectory(), RecFile.PDF_FILE_FILTER);
		
		return new String[] { count + " PDF-Formulare" };
	}

	protected void startImport()
	{
		// Each press creates a new task, kept in importTask, and enqueues it with ActionRunner.
		importTask = new AnalyzeQuestionnairesTask();
		importTask.setDirectory(dirChooser.getDirectory());
		ActionRunner.enqueueAction(importTask);
	}

		
	@Override
	public boolean isEnabled()
	{
		return KlausApplication.hasPdfFormFirstParticipant();
	}	

}
