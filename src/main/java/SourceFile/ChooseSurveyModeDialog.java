/*
 * Lets the user pick the project's survey mode and switches to it only after a chain of checks on
 * the current project passes. The embedded ModeSelectorPanel calls refreshHint on every selection,
 * which runs buildHint to list, without saving anything, every reason a switch would be refused.
 * validateInput repeats these checks on confirmation, shows the first failure as an error dialog
 * and on success saves the new mode. Both share blocksModeChange, isOneWaveToMultiWave,
 * isMultiWaveSwitchBlocked, commonCategories and isIncompatibleParticipantType, so a rule changed
 * there affects hint and validation alike.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

public class ChooseSurveyModeDialog extends ZensusDialog
{
  private JPanel panel;
  private CategorySelectionPanel modeSelector;
  private JLabel hintTitle;
  private JLabel hintText;
  /**
   * Read once when the dialog is constructed; onShow and buildHint fetch Application.getDatabase()
   * again on every call.
   */
  private final Evaluation project = Application.getDatabase();
  private final @Nullable SurveyType fixedMode = null;

  private boolean isModeFixed()
  {
  	return fixedMode != null;
  	}

  /**
   * Closing without a choice is allowed only when no mode is fixed.
   */
  @Override
  public boolean isCancelable()
  {
    return !isModeFixed();
  }

  @Override
  public String createTitle()
  {
    return "Modus wählen";
  }

  /**
   * Returns false to keep the dialog open. An unchanged mode, or a project that has no mode yet,
   * is accepted without saving; otherwise every check must pass before the final setMode and save.
   */
  @Override
  public boolean validateInput()
  {
    SurveyType newMode = modeSelector.getSelectedCategory();
    // The placeholder entry of the selector is never a valid choice.
    if (newMode == SurveyType.GUI_CATEGORIES_DUMMY)
    {
      return false;
    }

    // With a fixed mode none of the switch checks apply, and the mode is set on the project
    // without calling save.
    if (isModeFixed())
    {
      project.setMode(newMode);
      return true;
    } // otherwise, handle changing modes

    SurveyType oldMode = project.getMode();
    if (newMode == oldMode || oldMode == null)
    {
      return true;
    }

    if (blocksModeChange(project, oldMode, newMode))
    {
      ComponentFactory.showErrorDialog(Messages.getString("choosesurveymodedialog.er.hasvotes"));
      return false;
    }
    // A single-wave mode cannot take a project that already has more than one wave.
    if (newMode == SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE && project.getWaveCount() > 1)
    {
      ComponentFactory.showErrorDialog(Messages.getString("choosesurveymodedialog.er.onlyoneva", Course.getTermName()));
     	return false;
      }
    // All waves of this mode must share one set of additional categories. When commonCategories
    // finds one, each course that has none gets that set and is saved at once; these saves stay in
    // place even if a later check below returns false.
    if (newMode == SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE)
    {
      List<Course> courses = project.getCourses();
      if (!courses.isEmpty())
      {
        List<FragenkatalogQuestionCatalog> cats = commonCategories(courses);
        // Null means two courses have different non-empty category sets.
        if (cats == null)
        {
          ComponentFactory.showErrorDialog(Messages.getString("choosesurveymodedialog.er.notsamecats", Course.getTermNamePlural()));
          return false;
        }
        if (!cats.isEmpty())
        {
          for (Course c : courses)
          {
          	if (c.getAdditionalGroups().isEmpty())
          	{
            c.addGroups(cats);
            c.save();
          	}
          }
        }
      }
    }

    // Leaving a list-per-participant mode: a comma in a participant's free key column marks more
    // than one key, and the switch is refused if any such row exists for this project.
    if (!newMode.isListPerParticipant() && oldMode.isListPerParticipant())
    {
      String keyName = project.getKeyColumnName();
      int column = project.getFreeColumnNumber(keyName);
      try (AbstractQuery q = Initializer.getConnection().prepareQuery(Initializer.getSqlDialect().formatSql("SELECT 1 FROM participant WHERE projectid=? AND free" + column + " LIKE '%,%'")))
      {
        q.setIntParam(1, project.getProjectId());
        if (q.executeQuery().next())
        {
          ComponentFactory.showErrorDialog("Ein oder mehrere " + Participant.getPluralName() + " sind mehr als einem Kategorien-Schlüssel zugeordnet.");
          return false;
        }
      }
    }

      // Unique-keyed modes need every course's value in the key column to differ. Example: courses
      // A and B both hold "X"; A adds "X" to the set, B finds it, and the error names B. The check
      // runs only when the key column number is positive.
      if (newMode.isUniqueKeyed())
      {
        List<Course> courses = project.getCourses();
        String keyName = project.getKeyColumnName();
        int column = project.getKeyColumnNumber(keyName);
        if (column > 0)
        {
          Set<String> allValues = new HashSet<>();
          for (Course c : courses)
          {
            String uname = c.getFreeAttribute(column);
            if (allValues.contains(uname))
            {
              ComponentFactory.showErrorDialog("Die Kategorie \"" + c.getName15() + "\" hat als Schlüssel \"" + uname + "\".\n" +
                "Dieser Wert ist bereits in mindestens einer anderen Kategorie vergeben.\n" +
                "Der Wechsel in diesen Modus ist erst möglich, wenn die Werte eindeutig zugeordnet sind.");
              return false;
            }
          	allValues.add(uname);
          }
        }
      }

    // Any course with results refuses the switch unless isOneWaveToMultiWave or
    // isMultiWaveSwitchBlocked returns true for it; a course running online refuses it in every
    // case.
    for (Course c : project.getCourses())
    {
      if (c.hasResults() && !isOneWaveToMultiWave(oldMode, newMode) && !isMultiWaveSwitchBlocked(oldMode, newMode))
      {
        ComponentFactory.showErrorDialog(Messages.getString("choosesurveymodedialog.er.questionnairesprinted"));
        return false;
      }
      if (c.getOnlineRunStatus() == EvaluationStatus.RUN)
      {
        ComponentFactory.showErrorDialog(Messages.getString("choosesurveymodedialog.er.vaonline", Course.getTermName()));
        return false;
      }

    } // for all courses

    // Turning on assignment is refused while the project already has participants.
    if (!oldMode.requiresAssignment() && newMode.requiresAssignment() && project.getParticipantCount() > 0)
    {
      ComponentFactory.showErrorDialog(Messages.getString("choosesurveymodedialog.er.categorywithpartis", Participant.getPluralName()));
      return false;
    }


    ParticipantType participantType = project.getParticipantType();
    // Assignment modes need a compatible participant type and at least one free column to hold the
    // key.
    if (newMode.requiresAssignment())
    {
      if (isIncompatibleParticipantType(newMode, participantType))
      {
      	ComponentFactory.showErrorDialog(Messages.getString("choosesurveymodedialog.er.badparticipanttype", participantType.getHierarchyLabel()));
      	return false;
          }
      List<String> freeColumns = KeyColumnDialog.getFreeColumnNames(project);
      if (freeColumns.isEmpty())
      {
        ComponentFactory.showErrorDialog(Messages.getString("choosesurveymodedialog.er.nofreecolavailable"));
        return false;
      }

      // The new mode is saved before the key column is settled; if the key column dialog is
      // cancelled, the old mode is set and saved again.
      project.setMode(newMode);
      project.save();

      String keyName = project.getKeyColumnName();
      int column = project.getKeyColumnNumber(keyName);
      int freeColumn = project.getFreeColumnNumber(keyName);
      // The key column counts as missing when there is no name or either column number is not
      // positive.
      if (keyName == null || column <= 0 || freeColumn <= 0)
      {
        if (freeColumns.size() == 1 && freeColumns.get(0) != null)
        { // only one option, nothing to ask
          project.assignFreeColumn(freeColumns.get(0));
        }
        else
        {
          // Two or more free columns: the user picks one here, with change notification turned off
          // first.
          KeyColumnDialog dialog = new KeyColumnDialog(project, false);
          dialog.setNotifyChanges(false);
          dialog.setVisible(true);
          if (dialog.isCancelled())
          { // set back to initial mode
            project.setMode(oldMode);
            project.save();
            return false;
          }
        }
      }
    }
    // if the old mode required an assignment, make the keys unique
    else if (oldMode.requiresAssignment())
    {
      makeKeysUnique(project);
    }

    // Existing tasks refuse the switch; in the assignment branch above, the new mode and key
    // column may already have been saved by this point.
    if(project.hasTasks())
    {
    	ComponentFactory.showErrorDialog("Da bereits Aufgaben angelegt sind, kann nicht in diesen Projektmodus gewechselt werden");
    	return false;
    	}

    project.setMode(newMode);
    project.save();

    // Any change into or out of an assignment mode refreshes the running application, if one is
    // initialized.
    if (newMode.requiresAssignment() || oldMode.requiresAssignment())
    {
      Refreshable i = Application.getInitializedApplication();
      if (i != null)
      {
      	i.refresh();
        }
    }
    return true;
  }

  /**
   * Reloads the votes first so the check sees current data. Without votes it never blocks; with
   * votes it blocks unless the switch is one wave to multiple waves, a case
   * isMultiWaveSwitchBlocked returns true for, or multiple waves with one questionnaire to
   * multiple waves with different questionnaires.
   */
  private boolean blocksModeChange(Evaluation project, SurveyType oldMode, SurveyType newMode)
  {
    project.reloadVotes();
    if (project.hasVotes())
    {
    	return !(isOneWaveToMultiWave(oldMode, newMode) || isMultiWaveSwitchBlocked(oldMode, newMode) ||
            (oldMode == SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE && newMode == SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES));
    }
  return false;
  }

  /**
   * For the first index whose key value equals the key column name, appends 1, 2, … to the name,
   * passed through Stuff.truncate with a limit of 20 minus the number's digits, and stores the
   * first candidate no other index holds. Example: name "Gruppe", index 4 holds "Gruppe", index 7
   * holds "Gruppe1": "Gruppe1" clashes, "Gruppe2" does not and is stored at index 4. Indexes run
   * from 1 to Initializer.getFreeColumnCount(); later matching indexes are left unchanged.
   */
  private static void makeKeysUnique(Evaluation project)
  {
    String name = project.getKeyColumnName();
    int participants = Initializer.getFreeColumnCount();
    for (int p1 = 1; p1 <= participants; p1++)
    {
      String key = project.getKeyValue(p1);
      if (key != null && key.equals(name))
      {
        String newKey = null;
        String checkKey = null;
        boolean first = true;
        int extra = 0;
        // append a number until the key differs from all others
        while (first || newKey != null)
        {
        	first = false;
          // Reset each round and set only on a clash, so the while condition repeats the loop
          // exactly when the candidate is taken.
          newKey = null;
          String extraString = String.valueOf(++extra);
          checkKey = Stuff.truncate(name, 20 - extraString.length()) + extraString;
          for (int p2 = 1; p2 <= participants; p2++)
          {
            if (p1 != p2)
            {
              String otherKey = project.getKeyValue(p2);
              if (checkKey.equals(otherKey))
              {
              	newKey = checkKey;
                break;
              }
            }
          }
        }
        project.setKeyValue(p1, checkKey);
        break;
      }
    }
  }

  /**
   * Whether the participant type can't be used with the given project mode.
   */
  static boolean isIncompatibleParticipantType(SurveyType mode, ParticipantType participantType)
  {
  	// Board elections accept only KNOWN_NO_MAPPING participants.
  	if (mode == SurveyType.BOARD_ELECTION && participantType != ParticipantType.KNOWN_NO_MAPPING)
  	{
  		return true;
      }
  	// Anonymous participants without groups cannot be used with any categorized mode.
  	if (participantType == ParticipantType.ANONYMOUS_NOGROUPS && mode.isCategorized())
  	{
      return true;
      }
    return false;
  	}

  /**
   * Courses with no additional groups are skipped. Returns an empty list if every course has none,
   * null if two non-empty sets differ in size or content, else a copy of the first non-empty set.
   * Example: A {x,y}, B {}, C {y,x} gives [x,y]; if C were {x} the result is null.
   */
  private List<FragenkatalogQuestionCatalog> commonCategories(List<Course> courses)
  {
    List<FragenkatalogQuestionCatalog> result = Collections.emptyList();
    for (Course c : courses)
    {
    	ArrayList<FragenkatalogQuestionCatalog> groups = c.getAdditionalGroups();
      if (!groups.isEmpty())
      {
        if (result.isEmpty())
        {
        	result = new ArrayList<>(groups);
          }
      	else if (groups.size() != result.size() || !groups.containsAll(result))
        { // unequal other categories
        	return null;
          }
        }
      }
  	return result;
    }

  @Override
  public JComponent createContent()
  {
    // Built once; later calls return the same panel.
    if (panel == null)
    {
    	// One component per row; hide mode 3 lets the hidden hint labels take no space.
    	panel = new ScrollablePanel(new LC().wrapAfter(1).hideMode(3));
      modeSelector = new ModeSelectorPanel(this);
      hintTitle = ComponentFactory.createHtmlLabel(HtmlTags.wrapBold(HtmlTags.wrapUnderline("Hinweis:")));
      hintText = ComponentFactory.createLabel();
      panel.add(modeSelector);
      panel.add(hintTitle);
      panel.add(hintText);
	  }
		return panel;
	}

	@Override
    public void onShow()
    {
    	Evaluation project = Application.getDatabase();
    	project.reloadVotes();
        SurveyType initialMode;
    	// A fixed mode takes precedence over the project's stored mode as the initial selection.
    	if (fixedMode != null)
		{
        	initialMode = fixedMode;
        }
		else
		{
			initialMode = project.getMode();
        }
        modeSelector.showCategory(initialMode);
        pack();
	}

	public void refreshHint(SurveyType mode)
	{
    // No hint is built for a fixed mode; a null text hides both hint labels, and pack resizes the
    // dialog to fit.
    String text = isModeFixed() ? null : buildHint(mode);
    hintText.setText(text);
    hintText.setVisible(text != null);
    hintTitle.setVisible(text != null);
    pack();
	}

	/**
	 * Adds the message of every failing check, each followed by a blank line, instead of stopping
	 * at the first as validateInput does. Returns null for an unchanged mode, a project without a
	 * mode, or when all checks pass.
	 */
	private @Nullable String buildHint(SurveyType mode)
	{
    Evaluation project = Application.getDatabase();
    SurveyType oldMode = project.getMode();
    if (mode == oldMode || oldMode == null)
    {
        return null;
    }

		StringBuilder errors = new StringBuilder();
		if (blocksModeChange(project, oldMode, mode))
		{
			errors.append(Messages.getString("choosesurveymodedialog.er.hasvotes.hint")).append("\n\n");
		    }
		if (mode == SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE && project.getWaveCount() > 1)
		{
			errors.append(Messages.getString("choosesurveymodedialog.er.onlyoneva.hint", Course.getTermNamePlural())).append("\n\n");
	    }
		if (mode == SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE && !project.getCourses().isEmpty() && commonCategories(project.getCourses()) == null)
		{
			errors.append(Messages.getString("choosesurveymodedialog.er.notsamecats.hint", Course.getTermNamePlural())).append("\n\n");
			    }
		// Adds at most one course message, stopping at the first course that has results (outside
		// the wave exceptions) or is running online.
		for (Course course : project.getCourses())
		{
			if (course.hasResults() && !isOneWaveToMultiWave(oldMode, mode) && !isMultiWaveSwitchBlocked(oldMode, mode))
			{
				errors.append(Messages.getString("choosesurveymodedialog.er.questionnairesprinted.hint")).append("\n\n");
				break;
		    }
			if (course.getOnlineRunStatus() == EvaluationStatus.RUN)
			{
				errors.append(Messages.getString("choosesurveymodedialog.er.vaonline.hint", Course.getTermName())).append("\n\n");
				break;
			}
	    }
		if (!oldMode.requiresAssignment() && mode.requiresAssignment() && project.getParticipantCount() > 0)
		{
			errors.append(Messages.getString("choosesurveymodedialog.er.categorywithpartis.hint", Participant.getPluralName())).append("\n\n");
		    }
		ParticipantType participantType = project.getParticipantType();
		if (mode.requiresAssignment())
		{
			if (isIncompatibleParticipantType(mode, participantType))
			{
				errors.append(Messages.getString("choosesurveymodedialog.er.badparticipanttype.hint", participantType.getHierarchyLabel())).append("\n\n");	
				}
			if (KeyColumnDialog.getFreeColumnNames(project).isEmpty())
			{
				errors.append(Messages.getString("choosesurveymodedialog.er.nofreecolavailable.hint")).append("\n\n");	
				}
    	}
        if(this.project.hasTasks())
        {
        	errors.append("Da bereits Aufgaben angelegt sind, kann nicht in diesen Projektmodus gewechselt werden").append("\n\n");
		}
        // Trailing blank lines are trimmed and the text goes through Stuff.wrapLines with width 50
        // before HTML wrapping for the label.
        if (errors.length() > 0)
        {
        	return HtmlTags.wrapHtml(Stuff.wrapLines(errors.toString().trim(), 50, false));
        }
        return null;
	}

	/**
	 * True only from the single-wave mode to either multi-wave mode.
	 */
	private boolean isOneWaveToMultiWave(SurveyType oldMode, SurveyType newMode)
	{
		return oldMode == SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE && (newMode == SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE || newMode == SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES);
	    }

	/**
	 * Returns true from either multi-wave mode to the other, and from either multi-wave mode to
	 * one wave when the current database has fewer than two waves. Example: multiple waves with
	 * one questionnaire, 1 wave, target one wave gives true; with 3 waves it gives false.
	 */
	private boolean isMultiWaveSwitchBlocked(SurveyType oldMode, SurveyType newMode)
	{
		int waves = Application.getDatabase().getWaveCount();
		if (oldMode == SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE)
		{
			if (newMode == SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE && waves < 2)
			{
				return true;
			}
			if (newMode == SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES)
			{
				return true;
			}
			return false;
		}
		if (oldMode == SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES)
		{
			if (newMode == SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE && waves < 2)
			{
				return true;
		}
			if (newMode == SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE)
			{
		return true;
	    }
			return false;
		}
	return false;
	}
	}
