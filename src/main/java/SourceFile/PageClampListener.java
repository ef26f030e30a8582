/*
 * Keeps the page field within 0 to pageCount on every change, refreshes the navigator's buttons
 * and then forwards the change to the wrapped listener. Example: with 5 pages, entering 7 sets the
 * field to 5.
 */
package SourceFile;

class PageClampListener implements ValueChangeListener {
    final ValueChangeListener listener;
    final PageNavigator navigator;

    PageClampListener(PageNavigator navigator, ValueChangeListener listener) {
        this.navigator = navigator;
        this.listener = listener;
    }

    @Override
    public void valueChanged() {
        if (navigator.pageSpinner.getInt() > navigator.pageCount) {
            navigator.pageSpinner.setInt(navigator.pageCount);
        } else if (navigator.pageSpinner.getInt() < 0) {
            navigator.pageSpinner.setInt(0);
        }

        navigator.updateButtons();
        listener.valueChanged();
    }
}
