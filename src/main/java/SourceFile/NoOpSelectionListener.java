package SourceFile;

class NoOpSelectionListener implements SelectionListener {
    /**
     * on selection currently no action
     */
    @Override
    public void selectionChanged() {
    }
}
