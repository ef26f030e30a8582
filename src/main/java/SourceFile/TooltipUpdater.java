/*
 * Sets a tooltip with the 1-based range of items on the current page and the total, for example
 * offset 100, 100 cells and 150 items give 101 to 150 of 150, then repaints the grid.
 */
package SourceFile;

/**
 * Updates the tooltip of {@code view} to reflect the currently shown items.
 */
class TooltipUpdater implements Runnable {

	final CrossesView view;

	TooltipUpdater(CrossesView view) {
		this.view = view;
	}

	@Override
	public void run() {
		int a = view.offset + 1;
		int n = view.items == null ? 0 : view.items.size();
		int b = Math.min(view.offset + view.grid.getCellsPerPage(), n);
		String text = "Zeige Bild " + a + " bis " + b + " (von " + n + ")";
		if(SwingHelpers.getSuppressDialogs()) text += "; size = " + view.thumbnailSize + "; max per page = " + view.grid.getCellsPerPage();
		view.toolTipTarget.setToolTipText(text);
		view.grid.repaint();
	}
}
