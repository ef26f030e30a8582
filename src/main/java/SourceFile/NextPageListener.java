/*
 * Advances the navigator's page field by one, then notifies the given listener (in PageNavigator,
 * the clamping wrapper) and returns focus to the field.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NextPageListener implements ActionListener {
    final ValueChangeListener listener;
    final PageNavigator navigator;

    NextPageListener(PageNavigator navigator, ValueChangeListener listener) {
        this.navigator = navigator;
        this.listener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        navigator.pageSpinner.setInt(navigator.pageSpinner.getInt() + 1);
        listener.valueChanged();
        navigator.pageSpinner.requestFocus();
    }
}
