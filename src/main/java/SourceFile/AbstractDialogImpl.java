/*
 * Shows an ElementController in a dialog over the main frame. The ChoicePanel's panel becomes the
 * content and showing is forwarded to the controller. OK is accepted only when the controller
 * copies the value without a hint.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import javax.swing.JComponent;

/**
 * Dialog that shows the window of an element controller instead of a card of the editor, see
 * {@link ElementController#showDialog()}; the title is the controller's title.
 */
class AbstractDialogImpl extends AbstractDialog {
	private final ElementController<?> controller;
	private final ChoicePanel panel;

	AbstractDialogImpl(ElementController<?> controller, ChoicePanel panel) {
		// The title is read from the controller before the fields are assigned, because the super
		// constructor must run first.
		super(controller.getTitle(), Application.getMainFrame());
		this.controller = controller;
		this.panel = panel;
	}

	/**
	 * The input is valid when the controller has no hint for the edited value; otherwise the hint
	 * is shown in an error dialog and the dialog stays open, see
	 * {@link ElementController#copyValue(boolean)}.
	 */
	@Override
	protected boolean validateInput() {
		return !controller.copyValue(true);
	}

	/**
	 * The controller's view is shown as a whole, see {@link ElementController#onShow()}.
	 */
	@Override
	public void onShow() {
		controller.onShow();
	}

	@Override
	protected JComponent createContent() {
		return panel.getPanel();
	}
}
