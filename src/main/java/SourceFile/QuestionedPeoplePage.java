/*
 * Participant view with a ParticipantEditor, a table model with sorting off, and two action
 * sections: e-mail, with a push message dialog, and evaluation-wide, with a laggard reminder.
 * getHeaderText passes only participants whose pseudonym has a value to the table model's column
 * width step. refresh remembers the selected participant, refreshes the columns, runs the base
 * refresh, then restores that selection or stops the editor's timer when nothing was selected.
 * getTitle and onLeave create the editor and table model lazily; editParticipant, getHeaderText
 * and refresh need them to exist already.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import one.util.streamex.StreamEx;

public class QuestionedPeoplePage extends BasePanel
{

    private ParticipantEditor editor;
    private ParticipantTableModel2 tableModel;
    protected List<DataSection<List<Participant>>> columns;

    @Override
    public AbstractModelEditor<Participant> getTitle()
    {
        if (editor == null)
        {
            editor = new ParticipantEditor();
        }
        return editor;
    }

    @Override
    public List<ObservableTab<Participant>> onEnter()
    {
        return null;
    }

    @Override
    protected List<DataSection<List<Participant>>> getExtraActions()
    {
        if (columns == null)
        {
            columns = new ArrayList<>();

            List<DataDialog<List<Participant>>> emailActions = new ArrayList<>();
            emailActions.add(new SendPushMessageDialog());
            columns.add(new SectionGroup<>(ActionType.EMAIL, emailActions));

            List<DataDialog<List<Participant>>> evalActions = new ArrayList<>();
            evalActions.add(new RemindAllLaggardsDialog());
            columns.add(new SectionGroup<>(ActionType.EVALWIDE, evalActions));
        }
        return columns;
    }

    @Override
    public AbstractDataTableModel<Participant> onLeave()
    {
        if (tableModel == null)
        {
            tableModel = new ParticipantTableModel2();
            // Sorting is switched off once, when the model is created.
            tableModel.setSortingEnabled(false);
        }
        return tableModel;
    }

    /**
     * Empty hook that showItem routes to.
     */
    public void onParticipantChanged(Participant a2)
    {
    }

    public void editParticipant(Participant p)
    {
        // Needs getTitle to have created the editor first.
        editor.setParticipant(p);
    }

    @Override
    public void getHeaderText()
    {
        // Participants whose pseudonym value is null are left out before column widths are
        // applied.
        List<Participant> filtered = StreamEx.of(Participant.getAll(Application.getDatabase())).filter(p -> p.getPseudonym().getValue()
                != null).toList();

        tableModel.applyColumnWidths(filtered);
    }

    /**
     * retrieve currently displayed participant, then update editor and table view
     */
    @Override
    public void refresh()
    {
        // Taken before the columns and table are refreshed, so it can be selected again
        // afterwards.
        Participant selectedItem = (Participant) getSelected();
        tableModel.refreshColumns();
        removeUnusedColumns();
        super.refresh();
        if (selectedItem == null)
        {
            // With no previous selection the editor's timer is stopped instead.
            editor.stopTimer();
        }
        else
        {
            restoreSelection(Collections.singletonList(selectedItem));
        }
    }

    @Override
    protected String isShowErrorDialog()
    {
        return Messages.getString("questorpro.participantview.ti");
    }

    @Override
    public String getFinishError()
    {
        return Messages.getString("questorpro.participantview.cat.ti");
    }

    @Override
    public String getAction()
    {
        return Messages.getString("questorpro.participantview.tt");
    }

    @Override
    public String getIconName()
    {
        return "questioned_people";
    }

    @Override
    public void setData(Object data)
    {
        editParticipant((Participant) data);
    }

    @Override
    public void showItem(Object o)
    {
        onParticipantChanged((Participant) o);
    }

}
