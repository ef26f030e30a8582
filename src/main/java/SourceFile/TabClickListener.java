/*
 * Switches a TabbedView to the clicked tab. The owner's error message is checked first, then the
 * tab's disabled reason, and either one shows a dialog and leaves the current tab in place.
 * Otherwise the tab being left is reloaded. The clicked tab is then refreshed and shown at once,
 * or, when it has a pre task, shown only after that queued task finishes.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TabClickListener implements ActionListener {
    // Instance variables
    private final AbstractView tab;
	final TabbedView owner;

	/**
     * Constructor.
     */
    public TabClickListener(TabbedView owner, AbstractView tab) {
        this.owner = owner;
        this.tab = tab;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String errorMessage = owner.getErrorMessage();
        if (errorMessage != null) {
			GuiFactory.showErrorDialog(errorMessage);
			return;
		}

        errorMessage = tab.getDisabledReason();
        if (errorMessage != null) {
			GuiFactory.showErrorDialog(errorMessage);
			return;
		}

        // The tab being left reloads before anything about the new tab changes.
        if (owner.activeTab != null)
        	owner.activeTab.reload();

		ActionTask preTask = tab.getPreTask();
		// Without a pre task, the tab is refreshed before its card is shown and it becomes active.
		if (preTask == null) {
        	tab.refresh();
        	owner.cardLayout.show(owner.cardPanel, tab.getViewClassName());
        	owner.activeTab = tab;
		} else {
        	// The listener is added before the task is queued. On this path refresh is not called
        	// here, and activeTab changes only when the task finishes.
        	preTask.addVolatileFinishedListener(() -> {
				owner.activeTab = tab;
				owner.cardLayout.show(owner.cardPanel, tab.getViewClassName());
			});
        	ActionRunner.enqueueAction(preTask);
		}

    }
}
