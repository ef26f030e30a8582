/*
 * Course view with a print status table, action sections for creating, reprinting, invalidating
 * and special exports, and optional tabs. The user-designed questionnaire actions appear only when
 * that feature is allowed and translated questionnaires are not; export and import actions appear
 * only while dialogs are suppressed. onEnter builds a catalogue assignment tab whose listener
 * commits groups to the selected course. For one questionnaire across waves, that listener also
 * copies the groups to the evaluation's other courses. A LanguageTable tab is added when
 * translations are allowed.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

public class WavesPage extends BasePanel
{
    private PrintQuestStatusTableModel tableModel;
    private List<DataSection<List<Course>>> columns;

    @Override
    public String getViewClassName()
    {
        return super.getViewClassName() + "indiv";
    }

    @Override
    protected String isShowErrorDialog()
    {
        return Course.getPluralTermName();
    }

    @Override
    protected AbstractModelEditor<Course> getTitle()
    {
        return null;
    }

    @Override
    protected List<DataSection<List<Course>>> getExtraActions()
    {
        if (columns == null)
        {
            columns = new ArrayList<>();

            List<DataDialog<List<Course>>> createPanel = new ArrayList<>();
            List<DataDialog<List<Course>>> changePanel = new ArrayList<>();
            List<DataDialog<List<Course>>> specialPanel = new ArrayList<>();
            List<DataDialog<List<Course>>> cleanupPanel = new ArrayList<>();

            // With translated questionnaires these actions are left out here; the LanguageTable
            // tab's LanguagePage then offers per-language versions.
            if (Initializer.isFeatureAllowed(Feature.USER_DESIGNED_QUESTIONNAIRES) && !Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N))
            {
                createPanel.add(new ActionWrapper<>(new UserDesignedPdfAction()));
                changePanel.add(new ActionWrapper<>(new ChangeUserDesignedQuestionnaireAction()));
                if (SwingHelpers.getSuppressDialogs())
                {
                    specialPanel.add(new ActionWrapper<>(new ExportQuestionnaireAction()));
                    specialPanel.add(new ActionWrapper<>(new QuestionnaireImportCommand()));
                }

                changePanel.add(new ActionWrapper<>(new PrintCalibrationSheetAction()));
            }

            createPanel.add(new QuestionnaireCreateAction());
            // The label is fixed when the sections are first built, so a later cover letter change
            // does not update it.
            changePanel.add(new QuestionnaireCreateAction(Application.getDatabase().isCoverLetterActive() ? "Fragebogen/Anschreiben erneut drucken" : "Fragebogen erneut drucken", true));

            cleanupPanel.add(new ResetModeAction(ResetMode.INVALIDATE_PAPERQ));

            // The paper questionnaire export depends only on suppressed dialogs, not on the
            // user-designed feature.
            if (SwingHelpers.getSuppressDialogs())
            {
                specialPanel.add(new PaperQuestionnaireExportDialog());
            }

            columns.add(new SectionGroup<>(ActionType.CREATE, createPanel));
            columns.add(new SectionGroup<>(ActionType.CHANGE, changePanel));
            columns.add(new SectionGroup<>(ActionType.CLEANUP, cleanupPanel));
            columns.add(new SectionGroup<>(ActionType.SPECIAL, specialPanel));
        }
        return columns;
    }

    @Override
    protected List<ObservableTab<Course>> onEnter()
    {
        // Each call builds a new list with new tab objects.
        List<ObservableTab<Course>> tabs = new ArrayList<>();
        if (SwingHelpers.getSuppressDialogs())
        {
            CatalogueAssignmentTab restrictionEditor = new CatalogueAssignmentTab(this, false, true);
            // Runs on each change in the tab: it commits to whichever course is selected at that
            // moment and does nothing when none is selected.
            restrictionEditor.addListener(() ->
            {
                Course course = (Course) getSelected();
                if (course == null)
                {
                    return;
                }
                restrictionEditor.commit(course);
                Evaluation evaluation = course.getEvaluation();
                // with one questionnaire for all waves, the other waves get the same groups
                if (evaluation.getSurveyType() == SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE)
                {
                    ArrayList<FragenkatalogQuestionCatalog> groupConditions = course.getAdditionalGroups();
                    for (Course c : evaluation.getCourses())
                    {
                        if (c.equals(course))
                        {
                            continue;
                        }
                        // Each other course gets the committed course's additional groups and is
                        // saved; the selected course itself is skipped.
                        c.addGroups(groupConditions);
                        c.save();
                    }
                }
            });
            tabs.add(restrictionEditor);
        }
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N))
        {
            tabs.add(new LanguageTable(this));
        }
        return tabs;
    }

    @Override
    protected AbstractDataTableModel<Course> onLeave()
    {
        if (tableModel == null)
        {
            // Built on first use with the courses at that time; getHeaderText later sets the
            // current course list as its items.
            tableModel = new PrintQuestStatusTableModel(Application.getDatabase().getCourses(), true);
        }
        return tableModel;
    }

    /**
     * Empty hook: showItem routes here, while setData routes to onCourseShown.
     */
    protected void onCourseSet(Course item)
    {
    }

    protected void onCourseShown(Course item)
    {
    }

    @Override
    protected void getHeaderText()
    {
        tableModel.setItems(Application.getDatabase().getCourses());
    }

    @Override
    public String getFinishError()
    {
        // Returns the same plural course term as isShowErrorDialog.
        return isShowErrorDialog();
    }

    @Override
    public String getTitleKey()
    {
        return "Bögen drucken für " + Course.getPluralTermName();
    }

    @Override
    public String getAction()
    {
        // Returns the same text as getTitleKey, built from the plural course term.
        return getTitleKey();
    }

    @Override
    public String getIconName()
    {
        return "waves";
    }

    @Override
    protected void setData(Object data)
    {
        onCourseShown((Course) data);
    }

    @Override
    protected void showItem(Object o)
    {
        onCourseSet((Course) o);
    }
}
