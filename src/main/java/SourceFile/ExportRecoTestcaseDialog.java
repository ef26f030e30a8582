/*
 * Dialog that collects a target directory, a file prefix and a configuration subdirectory, and
 * hands them to a RecognitionFileExport task together with image files, recognized pages, answer
 * data and a state decider passed in through setters. The setters for the three lists must be
 * called before the dialog is confirmed, because getErrorMessage rejects a missing target, any
 * null list or a blank subdirectory. getAction then configures the single exporter instance and
 * returns it as the task to run, while doAction does nothing.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.gui.dialogs.ActionDialog;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.decider.RecoStateDecider;

import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ExportRecoTestcaseDialog extends ActionDialog
{	
	private Vector<File> imageFiles;
	private Vector<AbstractRecognizedPage> recognizedPages;
	private Vector<AnswerDao> xmlFiles;
	private RecoStateDecider recoStateDecider;
	
	private RecognitionFileExport exporter = new RecognitionFileExport();
	
	private JTextField prefixField;
	private JTextField subdirField;
	/**
	 * Directory chooser in save-directory mode; createContent places its path field and its button
	 * separately.
	 */
	private ScanInputFileSetting targetDirChooser = new ScanInputFileSetting(FileDialogMode.SAVE_DIR, "export.testcase.reco.dir");
	
	public ExportRecoTestcaseDialog()
	{
		super("Reco Testcase exportieren");
	}
	
	@Override
	public String getErrorMessage()
	{
		if(targetDirChooser.getSelectedPath() == null)
		{
			return "Bitte wählen Sie eine gültige Datei.";
		}
		
		// These are null only when the matching setter was not called; empty lists pass this
		// check.
		if(imageFiles == null || recognizedPages == null || xmlFiles == null)
		{
			return "Bilddatei, recodatei und XML Datei müssen NOT NULL sein.";
		}
		
		// The prefix is not checked and may be empty, but the subdirectory name is required.
		if(Stuff.isEmpty(subdirField.getText(), true))
		{
			return "Bitte geben Sie einen Namen für das Unterverzeichnis der Konfiguration an";
		}
		
		return null;
	}

	@Override
	public ActionTask getAction()
	{
		// The same exporter is reconfigured on every call, so the settings of the last
		// confirmation are the ones used.
		exporter.setSourceFiles(imageFiles);
		exporter.setPages(recognizedPages);
		exporter.setXmlData(xmlFiles);
		// Relies on getErrorMessage having already refused a null path.
		exporter.setOutputDir(new File(targetDirChooser.getSelectedPath()));
		exporter.setFilePrefix(prefixField.getText());
		exporter.setSubDirectory(subdirField.getText());
		exporter.setStateDecider(recoStateDecider);
		
		return exporter;
	}

	@Override
	public String getName()
	{
		return "Reco Testcase exportieren";
	}

	@Override
	public void doAction()
	{
		
	}

	@Override
	public String getActionText()
	{
		return getName();
	}

	@Override
	public JComponent createContent()
	{
		prefixField = new JTextField(20);
		subdirField = new JTextField(20);
		
		ScrollablePanel res = new ScrollablePanel(new LC().wrapAfter(2));
		
		res.add(GuiFactory.createLabel2("Zielverzeichnis:"));
		// split(2) keeps the path field and the choose button in one cell next to the label.
		res.add(targetDirChooser.getPathField(), new CC().split(2));
		res.add(targetDirChooser.getChooseButton());
		
		res.add(GuiFactory.createLabel2("Prefix"));
		res.add(prefixField);
		
		res.add(GuiFactory.createLabel2("Unterverzeichnis der Konfiguration"));
		res.add(subdirField);
		
		return res;
	}
	
	public void setXmlFiles(Vector<AnswerDao> xmlFiles)
	{
		this.xmlFiles = xmlFiles;
	}

	public void setRecognizedPages(Vector<AbstractRecognizedPage> recognizedPages)
	{
		this.recognizedPages = recognizedPages;
	}

	public void setImageFiles(Vector<File> imageFiles)
	{
		this.imageFiles = imageFiles;
	}
	
	public void setRecoStateDecider(RecoStateDecider decider)
	{
		this.recoStateDecider = decider;
	}
}
