/*
 * Steps the page preview's zoom in when its button is pressed, then updates which zoom buttons are
 * enabled.
 */
package SourceFile;

import java.awt.event.ActionEvent;

class ZoomInListener implements java.awt.event.ActionListener {

	final WizardPage page;
	
	ZoomInListener(WizardPage page) {
		this.page = page;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		page.pageGeometry.zoomIn();
		page.updateZoomButtons();
	}

}
