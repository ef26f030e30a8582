package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A listener that switches the main panel to the associated view.
 */
class ViewButtonListener implements ActionListener {
	final ViewPerspective perspective;
	private final AbstractView view;

	/**
	 * Constructs a new instance.
	 *
	 * @param v
	 *            view to switch to when the button is pressed
	 */
	public ViewButtonListener(ViewPerspective viewPerspective, AbstractView v) {
		this.perspective = viewPerspective;
		view = v;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The result is ignored; on refusal switchView itself restores the selection.
		this.perspective.switchView(view);
	}
}
