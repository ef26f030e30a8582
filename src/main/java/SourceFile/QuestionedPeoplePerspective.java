/*
 * Participant status table whose only extra action is a CLEANUP group with a
 * DevalueQuestionnaireAction. Data comes from a LoadRespondentStatusAction returned by getPreTask;
 * when it finishes, the rows are refreshed, unused columns removed and the BasePanel refresh runs.
 * No cancel listener is set, and the select and deselect hooks are empty.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class QuestionedPeoplePerspective extends BasePanel
{
    private ParticipantStatusTableModel tableModel;
    private ActionTask loadAction;

    @Override
    public AbstractModelEditor<Participant> getTitle()
    {
        return null;
    }

    @Override
    public List<ObservableTab<Participant>> onEnter()
    {
        return null;
    }

    @Override
    protected List<DataSection<List<Participant>>> getExtraActions()
    {
        if (sections == null)
        {
            sections = new ArrayList<>();
            sections.add(new SectionGroup(ActionType.CLEANUP, List.of(
                new DevalueQuestionnaireAction()
            )));
        }
        return sections;
    }

    private List<DataSection<List<Participant>>> sections;

    @Override
    public AbstractDataTableModel<Participant> onLeave()
    {
        // Created on first call; getHeaderText and the load task use it directly, so onLeave has
        // to run before them.
        if (tableModel == null)
        {
            tableModel = new ParticipantStatusTableModel();
        }
        return tableModel;
    }

    public void onSelect(@NotNull Participant participant)
    {
    }

    public void onDeselect(@NotNull Participant participant)
    {
    }

    @Override
    public void getHeaderText()
    {
        tableModel.setItems(Participant.getAll(Application.getDatabase()));

    }

    @Override
    public void refresh()
    {
        // Refresh goes through the task from getPreTask; calling this directly always throws.
        throw new UnsupportedOperationException("This class uses a activateAction");
    }

    @Override
    public ActionTask getPreTask()
    {
        // Built once; inside the lambda super refers to BasePanel, so super.refresh runs the
        // inherited refresh rather than this class's throwing override.
        if (loadAction == null)
        {
            loadAction = new LoadRespondentStatusAction();
            loadAction.setFinishedListener(() ->
            {
                tableModel.refreshRows();
                removeUnusedColumns();
                super.refresh();
            });
        }
        return loadAction;
    }

    @Override
    protected String isShowErrorDialog()
    {
        return "Befragte";
    }

    @Override
    public String getFinishError()
    {
        return "Befragte";
    }

    @Override
    public String getAction()
    {
        return "Bögen für einzelne Befragte verwalten";
    }

    @Override
    public String getIconName()
    {
        return "questioned_people";
    }

    @Override
    public void setData(@NotNull Object o)
    {
        this.onDeselect((Participant)o);
    }

    @Override
    public void showItem(@NotNull Object entity)
    {
        this.onSelect((Participant)entity);
    }
}
