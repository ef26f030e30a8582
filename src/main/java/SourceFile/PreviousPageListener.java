/*
 * Steps the navigator's page field back by one and notifies the given listener; unlike the next
 * button, it leaves focus where it is.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviousPageListener implements ActionListener {
    final ValueChangeListener listener;
    final PageNavigator navigator;

    PreviousPageListener(PageNavigator navigator, ValueChangeListener listener) {
        this.navigator = navigator;
        this.listener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        navigator.pageSpinner.setInt(navigator.pageSpinner.getInt() - 1);
        listener.valueChanged();
    }
}
