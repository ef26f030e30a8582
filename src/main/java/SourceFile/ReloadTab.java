/*
 * Tab that shows the owner panel's editor component and forwards non-null data to the owner's
 * setData. On refresh it runs whichever Runnable was set last, and does nothing until one is set.
 */
package SourceFile;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * The first tab of a {@link BasePanel}: the panel's own editor of the selected item. Refreshing the
 * tab runs the action the panel sets, which shows the selected item again.
 *
 * @param <T> the items of the panel
 */
class ReloadTab<T> extends ObservableTab<T> {

	private final BasePanel<T> owner;

	private final String name;

	private Runnable refreshAction;

	ReloadTab(BasePanel<T> owner, String name) {
		this.owner = owner;
		this.name = name;
		// The editor reports each change it stores; the panel's table shows it at once.
		owner.getTitle().addListener(owner::repaint);
	}

	/**
	 * Sets what a refresh of the tab runs.
	 */
	public void setRefreshAction(Runnable refreshAction) {
		this.refreshAction = refreshAction;
	}

	@Override
	public JComponent getComponent() {
		// Each call asks the owner for its editor again; the tab keeps no component of its own.
		return owner.getTitle().getPanel();
	}

	/**
	 * Hands the editor's input to the panel, which writes it into the item.
	 */
	@Override
	public void setData(@Nullable T data) {
		if (data != null) {
			// Null data is ignored, so the owner's setData is never called with null from here.
			owner.setData(data);
		}
	}

	@Override
	public void refresh() {
		if (refreshAction != null) {
			refreshAction.run();
		}
	}

	@Override
	public String getTabName() {
		return name;
	}

	@Override
	public String getTooltip() {
		return null;
	}
}
