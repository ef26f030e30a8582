/*
 * Steps the page preview's zoom out when its button is pressed, then refreshes the enabled state
 * of both zoom buttons.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomOutListener implements ActionListener {

	final WizardPage page;

	ZoomOutListener(WizardPage page) {
		this.page = page;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		page.pageGeometry.zoomOut();
		page.updateZoomButtons();
	}
}
