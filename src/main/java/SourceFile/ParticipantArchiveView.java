/*
 * Lists archived participants in a panel with no editor and no detail tabs. getHeaderText fills
 * the table model with every archived participant from the database. The one cleanup section holds
 * dialogs that fetch participants out of the archive, delete them for good and delete personal
 * data. showItem and setData hand the item to restoreParticipant and purgeParticipant.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class ParticipantArchiveView extends BasePanel {

    private ParticipantTableModel2 participantModel;
    private List<DataSection<List<Participant>>> actions;

    @Override
    public AbstractModelEditor<Participant> getTitle() {
        // Archived participants get no editor here, so null is returned.
        return null;
    }

    @Override
    public List<ObservableTab<Participant>> onEnter() {
        return null;
    }

    @Override
    protected List<DataSection<List<Participant>>> getExtraActions() {
        // Built once. List.of makes the cleanup group's dialog list unmodifiable, so nothing can
        // be added to it later.
        if (actions == null) {
            actions = new ArrayList<>();
            actions.add(new SectionGroup<>(ActionType.CLEANUP, List.of(
                    new ConfirmDialog(new FetchRespondentsAction(),
                            "Folgende Befragte aus dem Archiv holen?",
                            "Bestätigen"),
                    new ConfirmDialog(new MultiItemAction<>(new DeleteObjectAction<Participant>("Befragte", "Mindestens eine der befragten Personen hat bereits an einer Befragung teilgenommen.")),
                            "Folgende Befragte unwiderruflich löschen?",
                            "Bestätigen"),
                    new DeletePersonalDataAction()
                    )
            ));
        }
        return actions;
    }

    @Override
    public AbstractDataTableModel<Participant> onLeave() {
        // The model is made once, and setArchived(false) is applied only at creation.
        if (participantModel == null) {
            participantModel = new ParticipantTableModel2();
            participantModel.setArchived(false);
        }
        return participantModel;
    }

    public void restoreParticipant(Participant item) {

    }

    public void purgeParticipant(Participant item) {

    }

    @Override
    public void getHeaderText() {
        // participantModel must already have been created by onLeave before this call.
        this.participantModel.setItems(Participant.getArchivedAll(Application.getDatabase()));
    }

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("questorpro.participantarchiveview.ti");
    }

    @Override
    public String getFinishError() {
        return Messages.getString("questorpro.participantarchiveview.cat.ti");
    }

    @Override
    public String getAction() {
        return Messages.getString("questorpro.participantarchiveview.tt");
    }

    @Override
    public String getIconName() {
        return "archive";
    }

	@Override
	public void setData(Object item) {
    	// The base panel's write-back step ends up in purgeParticipant.
    	purgeParticipant((Participant) item);
	}

	@Override
	public void showItem(Object item) {
    	// The base panel's show step ends up in restoreParticipant.
    	restoreParticipant((Participant) item);
	}
}
