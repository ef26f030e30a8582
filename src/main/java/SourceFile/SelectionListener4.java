/*
 * Forwards each selection change to the area users tab's onSelectionChanged handler.
 */
package SourceFile;

class SelectionListener4 implements SelectionListener {
	final AreaView model;
	final AreaUsersTab presenter;

	SelectionListener4(AreaUsersTab presenter, AreaView model) {
		this.presenter = presenter;
		this.model = model;
	}

	@Override
	public void selectionChanged() {
		presenter.onSelectionChanged();
	}
}
