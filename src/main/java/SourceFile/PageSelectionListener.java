/*
 * Shows the page picked in the step's page selector in the preview each time the selection
 * changes.
 */
package SourceFile;

class PageSelectionListener implements ValueChangeListener {
    final SheetIdentificationStep step;

    PageSelectionListener(SheetIdentificationStep step) {
        this.step = step;
    }

    @Override
    public void valueChanged() {
        step.pageGeometry.setPage(step.pageSelector.getSelectedPage());
    }
}
