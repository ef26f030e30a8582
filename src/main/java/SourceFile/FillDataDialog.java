/*
 * Dialog that fills the selected courses with ratings, either by generating them automatically or
 * by importing raw data from a file. value holds the course list, and check() rejects an empty
 * list, courses without groups and courses whose filters differ. doAction sets the enabled state
 * and pre-fills the confirmation code in suppressed-dialog or test mode, and getErrorMessage
 * compares the typed code with createConfirmCode. getAction either returns an AutoFillTask or
 * starts a RawDataImportPage itself and returns null. One lazily created RawDataExportTask2 is
 * shared by the header export button and the import path.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.awt.event.ItemListener;
import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class FillDataDialog extends DataDialog
{
	private SpinnerField countSpinner;
	private SpinnerField percentSpinner;
	private ListenedCheckBox randomCheckbox;
	private GenericTextField confirmCodeField;
	private RadioOption automaticRadio;
	private RadioOption fileRadio;
	private ActionButton headerExportButton;
	private ScanInputFileSetting fileChooser;
    private RawDataExportTask2 exporter;
    private RawDataImportPage fillTask;
    private boolean withHeader;
	
	/**
	 * Formats Initializer's current timestamp as year and month, encodes that text and keeps its
	 * first four characters, so the code depends only on the year and month of that timestamp. The
	 * encoded text must have at least four characters, or substring throws. GenerateRatingsDialog
	 * checks against the same code.
	 */
	public static String createConfirmCode()
	{
		String confirmCode;
		Timestamp expiry = Initializer.getInstance().getCurrentTimestamp();
    	Date januaryFirst = new Date(expiry.getTime());
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Messages.getLocale2());
    	confirmCode = sdf.format(januaryFirst);
    	confirmCode = Stuff.getInstance().encode(confirmCode);
    	confirmCode = confirmCode.substring(0, 4);
    	return confirmCode;
	}

	@Override
	public String getErrorMessage()
	{
    	// The expected code is recomputed on each check rather than stored, so it follows the
    	// current timestamp.
    	if (!Messages.equalsCollated(createConfirmCode(), confirmCodeField.getText()))
    	{
    		return "Sie haben einen ungültigen Kode angegeben.";
    	}
    	
    	return null;
	}
	
	/**
	 * Creates the exporter only once and reuses it afterwards; the vote count provider is set only
	 * at creation.
	 */
	private void ensureExporter()
	{
		if(exporter == null)
		{
			exporter = new RawDataExportTask2();
			exporter.setVoteCountProvider(BaseEvalData.create(false));
		}
	}

	@Override
	public ActionTask getAction()
	{	
		if(automaticRadio.isSelected())
		{
			// Automatic mode: count and percent come from the spinners, 0 is passed as the called
			// count, and random counts only when the checkbox is both enabled and selected.
			return new AutoFillTask((List) value, getRatingCount(), getPercent(), 0, withHeader, randomCheckbox.isEnabled() && randomCheckbox.isSelected(), false);
		}
		else
		{
			ensureExporter();
			// The questions are built from the first course of the list only.
			exporter.createQuestions((Course) ((List)value).get(0));
			// Person-name mode is switched on when exactly one course is selected; the returned
			// header configuration is passed to the import page.
			List headerConfig = exporter.setPersonNameMode(((List)value).size() == 1);
			fillTask = new RawDataImportPage();
			// The file option selects the DOGFOOD source, and any other non-automatic choice
			// selects CAMPUS_NET.
			fillTask.configure(fileRadio.isSelected() ? ImportSource.DOGFOOD : ImportSource.CAMPUS_NET, this, (List<Course>) value, headerConfig);
			// The import page is run here and null is returned, so the caller gets no task for
			// this mode.
			ActionRunner.execute(fillTask);
			return null;
		}
	}

    private int getRatingCount()
    {
        return countSpinner.getInt();
    }

	private int getPercent()
	{
		return percentSpinner.getInt();
	}

    @Override
    public String getName()
    {
        return "Bewertungen füllen";
    }

    @Override
    public String getSubtitle()
    {
        return "tb_fill_data";
    }

    @Override
    public String getActionText()
    {
        return null;
    }

	@Override
	public JComponent createContent()
	{
        countSpinner = GuiFactory.createNumberSpinner(20, 1, 1000, null);
        percentSpinner = GuiFactory.createNumberSpinner(0,0, 100,null);
        randomCheckbox = GuiFactory.createOptionBox("absolut zufällig");
        confirmCodeField = GuiFactory.createSizedField(4, 4);
		automaticRadio = GuiFactory.createOptionField("automatisch");
		
		// One shared listener recomputes which controls are enabled whenever any radio selection
		// changes.
		ItemListener automaticListener = e -> updateEnabledState();
        RadioOption campusNetRadio = null;
		fileRadio = GuiFactory.createOptionField("aus Datei");

		// The CampusNet option exists only when that feature is allowed; otherwise the button
		// group holds just two options.
		if(Initializer.isFeatureAllowed(Feature.CAMPUS_NET))
		{
			campusNetRadio = GuiFactory.createOptionField("aus CampusNet-Export-Datei");
			GuiFactory.createButtonGroup(automaticRadio, fileRadio, campusNetRadio);
	        campusNetRadio.addItemListener(automaticListener);
		}
		else
		{			
			GuiFactory.createButtonGroup(automaticRadio, fileRadio);
		}
	
		
		// Selected before the listeners are attached, so this does not trigger updateEnabledState;
		// doAction calls it later.
		automaticRadio.setSelected(true);
		automaticRadio.addItemListener(automaticListener);
		fileRadio.addItemListener(automaticListener);
		
		headerExportButton = GuiFactory.createButton("Kopfzeile exportieren");
		// Asks for a directory, and only when one was chosen and exactly one course is selected
		// queues an export of syntax files for that course's questions.
		headerExportButton.addActionListener(e -> 
		{
			fileChooser.runSelection();
			File file = fileChooser.getSelectedFile();
			
			if(file != null && ((List)value).size() == 1)
			{
				ensureExporter();
				exporter.createQuestions((Course) ((List)value).get(0));
				exporter.prepareSyntaxFiles(file);
				ActionRunner.enqueueAction(exporter);
			}
		});
		fileChooser = new ScanInputFileSetting(FileDialogMode.SAVE_DIR, "rawdata-import");
		
		ScrollablePanel res = new ScrollablePanel(new LC().wrapAfter(2), new AC().align("right").gap().align("left"));
		res.add(automaticRadio, new CC().spanX().alignX("left"));
		res.add(GuiFactory.createLabel2("Anzahl Bewertungen"));
	   
        res.add(countSpinner.getSpinner());

        res.add(GuiFactory.createLabel2("unvollständige Online-Bewertungen"));
        res.add(percentSpinner.getSpinner(), new CC().split(2));
        res.add(GuiFactory.createLabel2(" %"));
        
        // The random option is shown only when dialogs are suppressed; otherwise it is forced off.
        if(SwingHelpers.getSuppressDialogs())
        {
            res.add(randomCheckbox, new CC().skip(1));
        }
        else
        {
            randomCheckbox.setSelected(false);
        }
        
        res.add(fileRadio, new CC().spanX().alignX("left"));
        res.add(headerExportButton, new CC().skip(1));
        
        if(campusNetRadio != null)
        {
        	res.add(campusNetRadio, new CC().spanX().alignX("left"));
        }
        
        // In test mode the code field is left out of the layout, and doAction fills it with the
        // valid code.
        if(!Initializer.isTestMode())
        {
        	CC cc = new CC().gapTop("2*unrel");
	        res.add(GuiFactory.createLabel2("Bestätigungskode"), cc);
	        res.add(confirmCodeField, cc);
        }

        return res;
	}

	private void updateEnabledState()
	{
		// The file option requires exactly one course; with more, a selected file option falls
		// back to automatic before it is disabled.
		if(((List)value).size() == 1)
		{
			fileRadio.setEnabled(true);
		}
		else
		{
			if(fileRadio.isSelected())
			{
				automaticRadio.setSelected(true);
			}
			fileRadio.setEnabled(false);
		}
		
		// Spinners and the random box apply only to automatic filling, and header export applies
		// only to file import.
		countSpinner.setEnabled(automaticRadio.isSelected());
	    percentSpinner.setEnabled(automaticRadio.isSelected());
	    randomCheckbox.setEnabled(automaticRadio.isSelected());
	    
	    headerExportButton.setEnabled(fileRadio.isSelected());
	}

    public String checkQuestionnaires(List<Course> _courses)
    {
    	if(_courses.isEmpty())
    	{
    		return "Nichts gewählt";
    	}
    	       
        for (Course course : _courses)
        {
            if (course.getAllGroups().isEmpty())
            {
                return Messages.getString("fillquestionnaires.er.nocatalogs", Course.getTermName(), course.getName15());
            }
        }
        
        // All courses must share the same filters, as decided by RawDataExport.
        if(!RawDataExport.haveSameFilters(_courses))
        {
        	 return Messages.getString("fillquestionnaires.er.nocommoncatalogs", Course.getTermNamePlural());
        }
        
        return null;
    }
    
    @Override
    public void doAction()
    {
    	updateEnabledState();
        
        if (SwingHelpers.getSuppressDialogs() || Initializer
                .isTestMode())
        {
            confirmCodeField.setText(createConfirmCode());
        }
        else
        {
            confirmCodeField.setText(null);
        }
    }
    
    @Override
    public String check(Object _input)
    {
    	return checkQuestionnaires((List<Course>) _input);
    }
    
}
