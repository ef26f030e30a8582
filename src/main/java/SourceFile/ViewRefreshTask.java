/*
 * ActionTask whose execute sets the panel's row filter from its current sub view; since Swing
 * components belong to the event thread, it applies the filter directly when already there and
 * otherwise hands it over and waits.
 */
package SourceFile;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Filters the table of a view by its selected sub view (the search or filter panel) as a queued
 * task, so that a filter run started while an earlier one is still going waits for it. The row
 * filter is set on the event thread; the view reloads from the task's finished listener.
 */
class ViewRefreshTask<T> extends ActionTask {

	private static final Logger LOG = Logger.getLogger(ViewRefreshTask.class.getName());

	private final BasePanel<T> panel;

	/** An explicit run (the filter panel's run trigger) shows its progress; a run while typing does not. */
	private final boolean force;

	ViewRefreshTask(BasePanel<T> panel, boolean force) {
		this.panel = panel;
		this.force = force;
	}

	@Override
	public void execute() {
		Runnable applyFilter = () -> panel.tableHelper.setRowFilter(panel.currentSubView);
		if (EventQueue.isDispatchThread()) {
			applyFilter.run();
			return;
		}
		try {
			// invokeAndWait blocks the task until the filter is set, so the task finishes only
			// after the filter is in place.
			EventQueue.invokeAndWait(applyFilter);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so code further up can still see it.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			LOG.log(Level.SEVERE, "while filtering the view", e.getCause());
		}
	}

	@Override
	public String getName() {
		return "Ansicht filtern";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return force ? DuplexMode.SINGLE : DuplexMode.NONE;
	}
}
