/*
 * Calls the step's refreshView when a field finishes, clearing busy for the duration so that
 * finished calls raised by that same refresh are ignored.
 */
package SourceFile;

class GuardedRefreshListener implements FinishedListener {
    boolean busy;
    final SheetIdentificationStep step;

    GuardedRefreshListener(SheetIdentificationStep step) {
        this.step = step;
        busy = true;
    }

    @Override
    public void finished() {
        if (busy) {
            busy = false;
            step.refreshView();
            busy = true;
        }
    }
}
