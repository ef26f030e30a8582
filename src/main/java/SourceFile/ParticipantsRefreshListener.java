package SourceFile;

import javax.swing.SwingUtilities;

public class ParticipantsRefreshListener implements ActionFinishedListener {

    private final ParticipantsView view;

    public ParticipantsRefreshListener(ParticipantsView view) {
        this.view = view;
    }

    /**
     * Rebuilds the columns before refreshing the view and the selection, then broadcasts the data
     * change; on the event thread, as the action ends on the runner's thread.
     */
    @Override
    public void actionFinished() {
        SwingUtilities.invokeLater(() -> {
            view.reloadParticipants();
            view.refreshAll();
            view.updateSelection();
            Application.refreshViews();
        });
    }
}
