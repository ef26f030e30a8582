/*
 * Participant table perspective for e-mail: it offers a single EMAIL action group holding a
 * GenericEmailDialog and shows participants in a ParticipantTableModel2 with its extra columns
 * switched off. onLeave creates the model on first call, getHeaderText loads Participant.getAll
 * for the current database into it, and refresh rebuilds the columns while keeping the user's
 * selection. The select and deselect hooks do nothing here.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class EmailPerspective extends BasePanel
{
    private ParticipantTableModel2 tableModel;

    public EmailPerspective()
    {
        super(DetailLevel.FULL);
    }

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
        // Built once and cached in sections, so repeated calls return the same list and the same
        // dialog instance.
        if (sections == null)
        {
            sections = new ArrayList<>();
            sections.add(new SectionGroup(ActionType.EMAIL, List.of(new GenericEmailDialog())));
        }
        return sections;
    }

    private List<DataSection<List<Participant>>> sections;

    @Override
    public AbstractDataTableModel<Participant> onLeave()
    {
        // Created on first call; refresh and getHeaderText use tableModel directly, so onLeave has
        // to have run before them.
        if (tableModel == null)
        {
            tableModel = new ParticipantTableModel2();
            tableModel.setShowExtraColumns(false);
        }
        return tableModel;
    }

    public void onSelect(Participant participant)
    {

    }

    public void onDeselect(Participant participant)
    {

    }

    @Override
    public void refresh()
    {
        // The selection is read before the columns change and super.refresh runs, then reapplied
        // afterwards; restoreSelection is skipped when getSelectedItems returned null.
        List<Participant> selection = getSelectedItems();
        tableModel.refreshColumns();
        removeUnusedColumns();
        super.refresh();
        if (selection != null)
        {
            restoreSelection(selection);
        }
    }

    @Override
    public String getIconName()
    {
        return "email";
    }

    @Override
    public void getHeaderText()
    {
        tableModel.setItems(Participant.getAll(Application.getDatabase()));
    }

    @Override
    protected String isShowErrorDialog()
    {
        return Messages.getString("questorpro.participantsendemailpersp.ti");
    }

    @Override
    public String getFinishError()
    {
        return Messages.getString("questorpro.participantsendemailpersp.bt");
    }

    @Override
    public String getAction()
    {
        return Messages.getString("questorpro.participantsendemailpersp.ti");
    }

    @Override
    public void setData(Object o)
    {
        this.onDeselect((Participant)o);
    }

    @Override
    public void showItem(Object entity)
    {
        this.onSelect((Participant)entity);
    }

}
