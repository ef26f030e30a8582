/*
 * Dialog that generates ratings for the selected courses with an AutoFillTask, taking a rating
 * count, an incomplete-online percentage and a called-questionnaire percentage from spinners. It
 * reuses FillDataDialog's confirmation code: doAction pre-fills it only when dialogs are
 * suppressed, and otherwise the user must type it. When dialogs are suppressed and Initializer
 * reports the pro mode, an extra checkbox offers reuse of existing participants. doAction shows
 * that checkbox only when the database's participant type is not ANONYMOUS_NOGROUPS.
 * checkQuestionnaires validates the course list and returns the first error found.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class GenerateRatingsDialog extends DataDialog
{
    private SpinnerField ratingCountSpinner = GuiFactory.createNumberSpinner(20, 1, 1000, null);
    private ListenedCheckBox fourEyesCheckbox;
    private JLabel fourEyesLabel;
    private SpinnerField incompleteSpinner;
    private SpinnerField calledQuestionnairesSpinner;

    private GenericTextField confirmCodeField = GuiFactory.createSizedField(4, 4);
    private ListenedCheckBox randomCheckbox = GuiFactory.createOptionBox("absolut zufällig");
	/**
	 * Passed unchanged to AutoFillTask on every run.
	 */
	private boolean testmode;

    public GenerateRatingsDialog(boolean testmode)
    {
        super("Bewertungen generieren");
        this.testmode = testmode;
        incompleteSpinner = GuiFactory.createNumberSpinner(0,0, 100,null);
        calledQuestionnairesSpinner = GuiFactory.createNumberSpinner(0,0, 100,null);
        
    }

    @Override
    public String getErrorMessage()
    {
    	if (!Messages.equalsCollated(FillDataDialog.createConfirmCode(), confirmCodeField.getText()))
    	{
    		return "Sie haben einen ungültigen Kode angegeben.";
    	}
    	
    	return null;
    }

    @Override
    public ActionTask getAction()
    {
    	// The checkbox may never be created, so it counts only when it exists, is visible and is
    	// checked.
    	boolean useExistingParticipants = fourEyesCheckbox != null && fourEyesCheckbox.isVisible() && fourEyesCheckbox.isSelected();
        return new AutoFillTask((List) value, getRatingCount(), getIncompleteCount(), getCalledCount(), testmode, randomCheckbox.isSelected(), useExistingParticipants);
    }

    private int getRatingCount()
    {
        return ratingCountSpinner.getInt();
    }

    private int getIncompleteCount()
    {
        return incompleteSpinner.getInt();
    }
    
    private int getCalledCount()
    {
    	return calledQuestionnairesSpinner.getInt();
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
        ScrollablePanel res = new ScrollablePanel(new LC().wrapAfter(2), new AC().align("right").gap().align("left"));

        res.add(GuiFactory.createLabel2("Bewertungen jeweils"));
        res.add(ratingCountSpinner.getSpinner());
        
        // hideMode(3) makes the hidden label and checkbox take no space, so doAction can hide them
        // without leaving a gap.
        if(SwingHelpers.getSuppressDialogs() && Initializer.isQuestorPro())
        {
        	fourEyesCheckbox = GuiFactory.createOptionBox();
        	fourEyesLabel = GuiFactory.createLabel();
        	res.add(fourEyesLabel, new CC().hideMode(3));
        	res.add(fourEyesCheckbox, new CC().hideMode(3));
        }
        
        
        res.add(GuiFactory.createLabel2("unvollständige Online-Bewertungen"));
        res.add(incompleteSpinner.getSpinner(), new CC().split(2));
        res.add(GuiFactory.createLabel2(" %"));
        
        res.add(GuiFactory.createLabel2("davon aufgerufene Online-Fragebögen"));
        res.add(calledQuestionnairesSpinner.getSpinner(), new CC().split(2));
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

        // Unlike in FillDataDialog, the code field is always shown, including in test mode.
        res.add(GuiFactory.createLabel2("Bestätigungskode"));
        res.add(confirmCodeField);
        return res;
    }

    /**
     * Returns the first error or null: every course needs groups; in pro mode, a categorized
     * survey needs a category value on each course, and each course must pass its own error check
     * and the wave-difference check.
     */
    public String checkQuestionnaires(List<Course> _courses)
    {
        for (Course course : _courses)
        {
            if (course.getAllGroups().isEmpty())
            {
                return Messages.getString("multifillquestionnaires.er.nocatalog", Course.getTermName());
            }
        }
        
        if (Initializer.isQuestorPro())
        {
            Evaluation file = Application.getDatabase();
            if (file.getSurveyType().isCategorized())
            {
                // Index of the database's category field, used to read each course's matching free
                // attribute.
                int catFieldIdx = file.indexOf(file.getCategoryField());
                for (Course course : _courses)
                {
                    if (Stuff.isEmpty(course.getFreeAttribute(catFieldIdx)
                            , true))
                    {
                        return Messages.getString("multifillquestionnaires.er.nocategoryvalue");
                    }
                }
            }
            
            for(Course c : _courses)
            {
            	String errorMessage = c.getErrorMessage(true);
            	if(errorMessage != null)
            	{
            		return errorMessage;
            	}
            	
            	// Receives both localized messages, one for a P-code that is present but must not
            	// be and one for a missing required P-code; a non-null result means the course
            	// breaks the rule.
            	errorMessage = Course.checkWaveDifference(c
            								, Messages.getString("setonlineaction.er.hasPCodeButMustNot", Course.getTermName(), c.getName15(), Course.getTermNamePlural())
            								, Messages.getString("setonlineaction.er.doesNotHavePCodeButMustHave", Course.getTermName(), c.getName15(), Course.getTermNamePlural()));
            
            	if(errorMessage != null)
            	{
            		return errorMessage;
            	}	
            }
            
        }

        return null;
    }
    
    @Override
    public void doAction()
    {
    	// Without suppressed dialogs the field is cleared, so the code has to be typed each time
    	// the dialog opens.
    	if(SwingHelpers.getSuppressDialogs())
        {
	        confirmCodeField.setText(FillDataDialog.createConfirmCode());
	        
	        if(fourEyesLabel != null)
	        {
	        	fourEyesLabel.setText("bestehende "+Participant.getPluralName() +" nutzen");
	        	// Existing participants can be reused only when the database is not of the
	        	// anonymous, group-less participant type.
	        	boolean show = Application.getDatabase().getParticipantType() != ParticipantType.ANONYMOUS_NOGROUPS;
	        	fourEyesLabel.setVisible(show);
	        	fourEyesCheckbox.setVisible(show);
	        }
        }
        else
        {
            confirmCodeField.setText(null);
        }
        // Resizes the dialog after the optional row may have changed visibility.
        pack();
    }
    
    @Override
    public String check(Object _input)
    {
    	return checkQuestionnaires((List<Course>) _input);
    }
    

}
