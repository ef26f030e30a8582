/*
 * Creates participants from a ParticipantEditor, optionally many at once through a count spinner
 * in the extra panel. checkCreateError first requires that assignment modes have a key column with
 * values. create then validates the editor, asks for confirmation on large counts, generates all
 * pseudonyms in one batch and creates one participant per pseudonym while reporting progress.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import lombok.SneakyThrows;

import net.miginfocom.layout.CC;

public class CreateParticipantTask extends BaseCreateDialog
{
  private JLabel infoLabel;
  /**
   * Null until createExtraPanel builds it; create then uses a count of 1.
   */
  protected SpinnerField countField;

  public CreateParticipantTask()
  {
    this(Messages.getString("questorpro.createparticipantview.ti"));
  }

  protected CreateParticipantTask(String title)
  {
    super(title, new ParticipantEditor());
  }

  @Override
  public String validateSelection(java.util.List selected)
  {
    return checkCreateError(Application.getDatabase());
  }

  /**
   * Returns a user message when participants cannot be created yet, or null when they can.
   */
  public static String checkCreateError(Evaluation project)
  {
    if (!canCreateParticipants(project))
    {
    	return "Es müssen zunächst Befragtenkategorien in der Perspektive \"" + Messages.getString("questorpro.categoriespersp.bt") + "\" angelegt werden, damit neue Befragte angelegt werden können.";
      }
    if (project.getMode().requiresAssignment() && ParticipantEditor.getCategories(project).isEmpty())
    {
    	return "Es müssen zunächst in der Perspektive \"" + Messages.getString("questorpro.categoriespersp.bt") + "\" Werte für die freie Spalte \"" + project.getKeyColumnName() + "\" eingetragen werden, damit neue Befragte angelegt werden können.";
      }
    return null;
    }

  /**
   * Always true without assignment; otherwise the key column number must be positive and at least
   * one course must carry a value in that column.
   */
  private static boolean canCreateParticipants(Evaluation project)
  {
    if (!project.getMode().requiresAssignment())
    {
      return true;
    }
    int column = project.getKeyColumnNumber(project.getKeyColumnName());
  	return column > 0 && !Course.findDistinctFreeValues(project, column).isEmpty();
	}

	@Override
	protected void afterSave()
	{
		// After a save the count goes back to 1, and the info text depends on whether the editor
		// shows visible questions.
		countField.setValue(1);
      infoLabel.setText(Stuff.wrapLines(((ParticipantEditor) model).hasVisibleQuestions() ? Messages.getString("createparticipantview.createmulti.Wfree", Participant.getPluralName()) : Messages.getString("createparticipantview.createmulti.WOfree", Participant.getPluralName()), 100, true));	
    }

	@Override
	protected JComponent createExtraPanel()
	{
		ScrollablePanel extraPane = new ScrollablePanel();
		infoLabel = ComponentFactory.createLabel();
		// The spinner allows 1 to 200000 participants per run.
		countField = ComponentFactory.createNumberSpinner(1, 200000, null);
		extraPane.add(infoLabel, new CC().spanX(2).wrap());
		extraPane.add(ComponentFactory.createTextLabel("Anzahl"), new CC().minWidth("50").alignX("right"));
		extraPane.add(countField.getSpinner(), new CC().minWidth("100")); 
    	return extraPane;
	}

  @Override
  @SneakyThrows
  protected String create(ProgressReporter2 progress)
  {
  	String error = ((ParticipantEditor) model).getErrorMessage();
  	if (error != null)
  	{
  		throw new DataException(error);
	    }
  	int count = countField == null ? 1 : countField.getInt();
  	// More than 500 needs confirmation; declining returns the ALREADY_HANDLED marker and creates
  	// nothing.
  	if (count > 500)
  	{
  		int reallyCreate = JOptionPane.showConfirmDialog(
  			Application.getMainFrame(),
  			Messages.getString("createparticipantview.confirmcreatemany", count),
        Messages.getString("createparticipantview.confirmcreatemany.ti"),
  			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
  		if (reallyCreate != JOptionPane.YES_OPTION)
  		{
  			return "ALREADY_HANDLED";
	      }
    }

  	// One pseudonym per participant is generated up front; the u-th goes to the u-th participant.
  	List<AccessToken> pseudonyms = Participant.generatePseudonyms(Application.getDatabase(), count);
  	for (int u = 0; u < count; ++u)
  	{
  		progress.fireProgress(u, count, Participant.getPluralName() + " anlegen", "Lege " + Participant.getPluralName() + " an");
  		ParticipantData c = ((ParticipantEditor) model).toCreateData(pseudonyms.get(u));
  		Participant p = Participant.getOrCreate(c);
  		// A single participant returns its own text at once; for more, e.g. count 3, the result is
  		// "3 " followed by the plural name.
  		if (count == 1)
  		{
  			return p.toString();
	      }
	    }
  	if (count > 1)
  	{
  		return count + " " + Participant.getPluralName();
	}
  // Reached only when count is below 1.
  return "ALREADY_HANDLED";
	}

  @Override
  protected DuplexMode getProgressDialogLevel()
  {
  	return DuplexMode.SINGLE;
	}

  /**
   * The list is only cast; validateSelection ignores it and checks the project.
   */
  @Override
  public String check(Object o)
  {
    return validateSelection((List) o);
  }
}
