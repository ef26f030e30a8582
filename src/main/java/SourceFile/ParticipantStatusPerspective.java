/*
 * Participant status table with check and cleanup actions whose data is loaded by a separate
 * ActionTask rather than by refresh. getPreTask returns a LoadRespondentStatusAction; when it
 * finishes, the table columns are refreshed, unused columns removed and the BasePanel refresh
 * runs, and when it is canceled the owning RawDataPage refreshes its raw data. The table model is
 * created in onLeave and filled with Participant.getAll in getHeaderText.
 */
package SourceFile;

import de.talvano.common.actions.CancelListener;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class ParticipantStatusPerspective extends BasePanel
{
    private static final Logger LOGGER = Logger.getLogger(ParticipantStatusPerspective.class.getName());
    /**
     * Package-visible and created on first call of onLeave; getHeaderText and the load task's
     * finished listener use it without a null check, so onLeave must run first.
     */
    ParticipantStatusTableModel tableModel;
    private ActionTask loadAction;
    RawDataPage parentControl;

    public ParticipantStatusPerspective(RawDataPage parentControl)
    {
        super(DetailLevel.FULL);
        this.parentControl = parentControl;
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
        if (sections == null)
        {
            sections = new ArrayList<>();
            // Raw lists collect the dialogs for the CHECK and CLEANUP groups, which are built once
            // and cached in sections.
            List checkActions = new ArrayList<>();
            List cleanupActions = new ArrayList<>();

            checkActions.add(new ValuationOverviewDialog());
            checkActions.add(new ShowValuationsDialog());

            // Both delete dialogs report completion through onSelectionChanged2; the reactivate
            // dialog gets no listener.
            ActionFinishedListener finishedListener = this::onSelectionChanged2;

            DeleteValuationsDialog deleteValuationAction = new DeleteValuationsDialog();
            deleteValuationAction.addActionFinishedListener(finishedListener);
            cleanupActions.add(deleteValuationAction);

            // The input-record and reactivate dialogs are added only when Initializer allows their
            // feature, so the cleanup group holds one to three actions.
            if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER))
            {
                DeleteInputRecordsDialog deleteInputRecordsAction = new DeleteInputRecordsDialog();
                deleteInputRecordsAction.addActionFinishedListener(finishedListener);
                cleanupActions.add(deleteInputRecordsAction);
            }
            if (Initializer.isFeatureAllowed(Feature.REANIMATE_QUESTIONNAIRE))
            {
                cleanupActions.add(new ReactivateValuationsDialog());
            }
            sections.add(new SectionGroup<>(ActionType.CHECK, checkActions));
            sections.add(new SectionGroup<>(ActionType.CLEANUP, cleanupActions));

        }
        return sections;
    }

    private List<DataSection<List<Participant>>> sections;

    @Override
    public AbstractDataTableModel<Participant> onLeave()
    {
        if (tableModel == null)
        {
            tableModel = new ParticipantStatusTableModel();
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
    public void getHeaderText()
    {
        tableModel.setItems(Participant.getAll(Application.getDatabase()));
    }

    @Override
    public void refresh()
    {
        // Direct refreshes are refused; the view is refreshed through the task from getPreTask
        // instead.
        throw new UnsupportedOperationException("This class uses a activateAction");
    }

    @Override
    public ActionTask getPreTask()
    {
        // The task and its listeners are created once, so every call returns the same instance
        // with a single pair of listeners.
        if (loadAction == null)
        {
            loadAction = new LoadRespondentStatusAction();
            loadAction.setFinishedListener(new ActionFinishedListener()
            {

                @Override
                public void actionFinished()
                {
                    tableModel.refreshColumns();
                    removeUnusedColumns();
                    // The qualified super call reaches BasePanel's refresh, not the override above
                    // that throws.
                    ParticipantStatusPerspective.super.refresh();
                }
            });
            loadAction.setCanceledListener(new CancelListener()
            {
                @Override
                public void actionCanceled(String reason)
                {
                    parentControl.refreshRawData();
                }

            });
        }
        return loadAction;
    }

    @Override
    protected String isShowErrorDialog()
    {
        return Messages.getString("questorpro.participantstatuspersp.ti");
    }

    @Override
    public String getFinishError()
    {
        return Messages.getString("questorpro.participantstatuspersp.bt");
    }

    @Override
    public String getAction()
    {
        return Messages.getString("questorpro.participantstatuspersp.tt");
    }

    @Override
    public String getIconName()
    {
        return "questioned_people_status";
    }

    @Override
    public void setData(Object o)
    {
        // setData and showItem only forward to the empty hooks, after a cast that requires a
        // Participant or null.
        this.onDeselect((Participant)o);
    }

    @Override
    public void showItem(Object entity)
    {
        this.onSelect((Participant)entity);
    }
}
