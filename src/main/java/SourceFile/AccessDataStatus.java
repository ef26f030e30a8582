/*
 * Holds the access-data send state; the constructor picks the status text by whether lastSent is
 * null and keeps that date inside the status label.
 */
package SourceFile;

import java.sql.Timestamp;
import java.util.Date;

class AccessDataStatus {
	DatedLabel pending;
	Timestamp sentAt;
	DatedLabel statusLabel;
	boolean enabled;
	Boolean flagged;

	AccessDataStatus(boolean enabled, Date lastSent) {
		this.enabled = enabled;
		String statusLabelText;
		if(lastSent != null) {
			statusLabelText = "Zugangsdaten am $$date$$ gesendet.";
		} else {
			statusLabelText = "Keine Zugangsdaten gesendet";
		}
		statusLabel = new DatedLabel(statusLabelText, false, false, lastSent);
	}
}
