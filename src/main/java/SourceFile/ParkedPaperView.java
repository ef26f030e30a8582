/*
 * Shows the database's courses in a table whose paper-intake column is forced visible, and offers
 * one CREATE section of scan, import and reset actions. onLeave creates the table model on its
 * first call and returns the same instance afterwards. getHeaderText fills that model with all
 * courses, and refresh, refreshAndFocus and the column lookup all work on it. getExtraActions
 * builds its action list once and returns the cached list on every later call. showItem and
 * setData pass the item, cast to Course, to the deselect and select hooks, which do nothing here.
 */
package SourceFile;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

class ParkedPaperView extends BasePanel
{
    /**
     * Table model of the courses, created on first use
     */
    private SurveyStatusTableModel presenter;

    /**
     * Holds a single CREATE section. It is built on the first getExtraActions call and then
     * reused, so the survey type is read only once.
     */
    private List<DataSection<List<Course>>> actionGroups;

    public ParkedPaperView()
    {
        super(DetailLevel.SIMPLE_ONLY_ACTIONS, true);
    }

    @Override
    protected Color getBackgroundColor()
    {
        return Application.getConfig().getAccentColor();
    }

    @Override
    protected String getClassKey()
    {
        return "de.talvano.zensus.gui.paper.RecoParkedPaperView";
    }

    @Override
    protected AbstractModelEditor<Course> getTitle()
    {
        return null;
    }

    @Override
    protected List<ObservableTab<Course>> onEnter()
    {
        return null;
    }

    @Override
    protected List<DataSection<List<Course>>> getExtraActions()
    {

        if (actionGroups == null)
        {
            actionGroups = new ArrayList<>();
            List actions = new ArrayList<>();

            // Categories mode decides which scan and import action pair is offered; exactly one pair
            // is always added.
            if (Application.getDatabase().getSurveyType().isCategorized())
            {
                actions.add(new ActionWrapper(new ScanIntakeAllAction()));
                actions.add(new ActionWrapper(new GateImportAction()));
            }
            else
            {
                actions.add(new ActionWrapper(new ScanIntakeSingleAction()));
                actions.add(new ActionWrapper(new GateImportMenuAction()));
            }

            // The reset confirmation comes after whichever scan and import pair was chosen, so the
            // section always has three entries.
            actions.add(EntryCaptureView.getResetConfirmation());
            actionGroups.add(new SectionGroup(ActionType.CREATE, actions));
        }

        return actionGroups;
    }

    @Override
    public String getIconName()
    {
        return null;
    }

    @Override
    protected AbstractDataTableModel<Course> onLeave()
    {
        if (presenter == null)
        {
            // Only this call creates the model, so every later call returns the same instance
            // whose rows and column visibility refresh changes.
            presenter = new SurveyStatusFullModel();
        }

        return presenter;
    }

    protected void onRecordSelected(Course course)
    {
    }

    protected void onRecordDeselected(Course course)
    {
    }

    @Override
    protected void refreshAndFocus()
    {
        getHeaderText();
        super.refreshAndFocus();
    }

    @Override
    public void refresh()
    {
        // The first refresh builds the view. Later refreshes trim unused columns and reload the
        // rows instead.
        if (!initialized)
        {
            initView();
        }
        else
        {
            removeUnusedColumns();
            getHeaderText();
        }

        for (TableColumn2<?> column : presenter.getColumns())
        {
            // Labels are compared with collation rather than plain equality. Only the first
            // matching column is made visible, because the loop then stops.
            if (Messages.equalsCollated(column.getLabel(), "Papiereingang erfasst"))
            {
                presenter.setColumnVisible(column, true);
                removeUnusedColumns();
                break;
            }
        }

        super.refresh();
    }

    @Override
    protected void getHeaderText()
    {
        // Each call replaces all rows with the database's current course list, not only changed
        // courses.
        presenter.setRows(Application.getDatabase().getCourses());
    }

    @Override
    protected String isShowErrorDialog()
    {
        return null;
    }

    @Override
    public String getFinishError()
    {
        return null;
    }

    @Override
    public String getAction()
    {
        return null;
    }

    @Override
    protected void showItem(Object item)
    {
        // A shown item goes to the deselect hook. Both hooks are empty here, so this has no effect
        // unless they are overridden.
        onRecordDeselected((Course) item);
    }

    @Override
    protected void setData(Object item)
    {
        // Setting data goes to the select hook, which is also empty here.
        onRecordSelected((Course) item);
    }

}
