package SourceFile;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

/**
 * Resets the portal's message cache by requesting the signature URL built from the page's key
 * sets. A non-OK response or an I/O error sets the page's resetFailed flag and shows the manual
 * reset controls in every group, and each outcome is logged at FINE. It runs without a progress
 * dialog.
 */
class ResetMessageCacheAction extends ActionTask {
	final WebMessagesPortalPage owner;

	ResetMessageCacheAction(WebMessagesPortalPage port) {
		owner = port;

	}

	@Override
	public void execute() {
		String url = PortalUrls.buildSignature(owner.keySets);
		try {
			HttpURLConnection connection = TlsConnectionHelper.openHttpConnectionWithTimeout(
					new URL(url), false, Integer.valueOf(1000), false);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// Success: Nothing to do
				WebMessagesPortalPage.LOGGER.log(Level.FINE, "Successfully reset message cache for " + url);
			} else {
				// Once the flag is set, ResetOnDeactivateListener no longer queues this action.
				owner.resetFailed = true;
				owner.setAllVisible(true);
				WebMessagesPortalPage.LOGGER.log(Level.FINE, "Could not reset message cache for " + url);
			}
			connection.disconnect();
		} catch (IOException e) {
			owner.resetFailed = true;
			owner.setAllVisible(true);
			WebMessagesPortalPage.LOGGER.log(Level.FINE, "Could not reset message cache for " + url);
		}

	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}

}
