/*
 * A toolbar tab that forwards its commands to the shared PageFactory instance and passes enable
 * and status changes on to its ToolbarActions view. Each command method only delegates, so what a
 * button does is decided by the factory call in its body.
 */
package SourceFile;

import java.util.List;

import javax.swing.JComponent;

public class NavigationPanel extends PageOverviewTab {

	private ToolbarActions view;

	NavigationPanel(KeyBindings keyBindings) {
		view = new ToolbarActions(this, keyBindings);
	}

	void refresh4() {
		view.resetInsertActions();
	}

	/**
	 * Passes the status text to the view while disabling its insert actions; clearStatus restores
	 * them.
	 */
	void setStatus(String status) {
		view.disableInserts(status);
	}

	/** Undoes {@link #setStatus(String)}: the insert actions get their default state back. */
	void clearStatus() {
		refresh4();
	}

	void setButtonsEnabled(boolean previous, boolean next) {
		view.setIgnoreState(previous, next);
	}

	void setMergeEnabled(boolean enabled) {
		view.setIgnorePreviousEnabled(enabled);
	}

	void setNavigationEnabled(boolean autofill, boolean mergebooklets) {
		view.setZoomEnabled(autofill, mergebooklets);
	}

	void setSelectionEnabled(boolean add, boolean split) {
		view.setNavigationEnabled(add, split);
	}

	public List<JComponent> getComponents() {
		return List.of(view.getToolbar());
	}

	@Override
	public void refresh() {
		view.getToolbar().revalidate();
	}

	@Override
	public String getTitle() {
		// Uses the same title as ClusterOverview.
		return "Seitenübersicht";
	}

	public void goPrevious() {
		PageFactory.getInstance().navigate(NavDirection.PREVIOUS);
	}

	public void goNext() {
		PageFactory.getInstance().navigate(NavDirection.NEXT);
	}

	public void rotateLeft() {
		PageFactory.getInstance().updateZoomIn();
	}

	public void rotateRight() {
		PageFactory.getInstance().updateZoomOut();
	}

	public void zoomIn() {
		PageFactory.getInstance().addMissingPagesFromCurrent();
	}

	public void zoomOut() {
		PageFactory.getInstance().addMissingPages();
	}

	public void fitWidth() {
		PageFactory.getInstance().refreshCorners();
	}

	public void addCluster() {
		// A non-null message from checkSinglePages blocks the action and is shown as an error;
		// otherwise all pages become single pages only after the user confirms.
		String errorMsg = PageFactory.getInstance().checkSinglePages();
		if (errorMsg != null) {
			ComponentFactory.showErrorDialog(errorMsg);
			return;
		}
		if (ComponentFactory.askConfirmation("Alle Seiten als Einzelseiten erfassen.", Messages.getString("reco.cluster.info.singlepages"))) {
			PageFactory.getInstance().forceSinglePages();
		}
	}

	public void autoFill() {
		PageFactory.getInstance().toggleIgnoreCurrent();
	}

	public void split() {
		PageFactory.getInstance().ignoreUpTo();
	}

}
