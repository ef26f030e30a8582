/*
 * After an action finishes, reloads the results rows, shows the selected participant again and
 * refreshes all views, on the calling thread.
 */
package SourceFile;

class ResultsRefreshListener implements ActionFinishedListener {

    private ResultsView2 owner;

    public ResultsRefreshListener(ResultsView2 owner) {
        this.owner = owner;
    }

    @Override
    public void actionFinished() {
        owner.refreshAll();
        owner.updateSelection();
        Application.refreshViews();
    }
}
