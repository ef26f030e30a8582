/*
 * Shows, moves and hides one shared popup tooltip that explains why a tree drop is refused. All
 * state is static, so at most one drop tooltip exists at a time. recordExportDone stamps the end
 * of an export, and for the next 100 ms no tooltip is shown.
 */
package SourceFile;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.TransferHandler;

/**
 * Hilfsklasse, um Tooltips bei drag'n'drop anzuzeigen.
 * 
 */
class DropTooltip {

	private static Popup tooltipPopup;

	private static Point tooltipPoint;

	private static Long lastExportTime;

	/**
	 * Merkt sich das Ende eines Exports und entfernt den Tooltip.
	 */
	public static synchronized void recordExportDone() {
		lastExportTime = System.currentTimeMillis();
		hideTooltip();
	}

	public static synchronized void hideTooltip() {
		if (tooltipPopup != null) {
			tooltipPopup.hide();
			tooltipPopup = null;
			tooltipPoint = null;
		}
	}

	static void showDropTooltip(TransferHandler.TransferSupport dropSupport, String reason) {
		// A null reason or the sentinel text, which validators return to refuse silently, hides
		// the popup instead of showing one.
		if (reason == null
				|| "DO NOT ALLOW DROP - NO REASON DISPLAYED".equals(reason)) {
			hideTooltip();
			return;
		}

		// kurz nach einem Export keinen Tooltip anzeigen
		if (lastExportTime != null) {
			// Example: an export ended at 1000 ms. A call at 1050 ms returns early because 1100 >
			// 1050. A call at 1100 ms clears the stamp and continues.
			if (lastExportTime + 100L > System.currentTimeMillis()) {
				return;
			} else {
				lastExportTime = null;
			}
		}

		// lokalen Punkt
		JTree.DropLocation dropLocation = (JTree.DropLocation) dropSupport
				.getDropLocation();
		JComponent dropComponent = (JComponent) dropSupport.getComponent();
		// alten tooltip entfernen
		if (tooltipPopup != null) {
			// The popup is replaced only when the drop point moved, so repeated calls at one point
			// keep the existing popup.
			if (tooltipPoint == null
					|| !tooltipPoint.equals(dropLocation.getDropPoint())) {
				hideTooltip();
			}
		}
		// und ggf. neuen anzeigen
		if (tooltipPopup == null) {
			tooltipPoint = dropLocation.getDropPoint();
			Point dropPoint = dropComponent.getLocationOnScreen();
			// The drop point is relative to the component; adding the component's screen origin
			// gives screen coordinates for the popup.
			int dropX = tooltipPoint.x + dropPoint.x;
			int dropY = tooltipPoint.y + dropPoint.y;
			JToolTip toolTip = dropComponent.createToolTip();
			toolTip.setTipText(reason);
			tooltipPopup = PopupFactory.getSharedInstance().getPopup(
					dropComponent, toolTip, dropX, dropY);
			tooltipPopup.show();
		}
	}
}
