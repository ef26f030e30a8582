package SourceFile;

public class ParticipantsRefreshListener implements ActionFinishedListener {

    private final ParticipantsView view;

    public ParticipantsRefreshListener(ParticipantsView view) {
        this.view = view;
    }

    /**
     * Rebuilds the columns before refreshing the view and the selection, then broadcasts the data
     * change.
     */
    @Override
    public void actionFinished() {
        view.reloadParticipants();
        view.refreshAll();
        view.updateSelection();
        Application.refreshViews();
    }
}
