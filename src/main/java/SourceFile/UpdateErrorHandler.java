/*
 * Error callback for the update dialog that shows an update-not-possible message only for a
 * non-empty text whose throwable is not a DetailedException.
 */
package SourceFile;

import de.talvano.common.Stuff;

class UpdateErrorHandler implements ErrorListener {

	UpdateErrorHandler(UpdateCheckCallback inUpdateCheckCallback) {
	}

	@Override
	public void actionError(String s, Throwable throwable) {
		if (!(throwable instanceof DetailedException) && !Stuff.isNullOrEmpty(s)) {
			SwingHelpers.showErrorMessage(Messages
					.getString("filedbupdate.ti.not.possible", s));
		}
	}
}
