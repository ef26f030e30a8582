/*
 * Handles a cancelled response-rate calculation by storing the no-display text in the database
 * setting, the calculator's provider name and the owner's last project id. This makes the owner's
 * isHidden() return true.
 */
package SourceFile;

import de.talvano.common.actions.CancelListener;

class ResponseRateCancelListener implements CancelListener {

	final ResponseRateTile owner;

	ResponseRateCancelListener(ResponseRateTile owner) {
		this.owner = owner;
	}

	@Override
	public void actionCanceled(String reason)
	{
		ReturnDisplaySetting.SETTING.setValueFor(Application.getDatabase(), "Keinen R\u00fccklauf anzeigen");
		owner.rateCalculator.setProviderName("Keinen R\u00fccklauf anzeigen");
		owner.lastProjectId = "Keinen R\u00fccklauf anzeigen";
	}
}
