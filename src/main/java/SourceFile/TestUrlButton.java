package SourceFile;

import java.net.MalformedURLException;
import java.net.URL;

class TestUrlButton extends Button {

	final MailTestDialog dialog;

	/**
	 * Create a button to open the test url in the browser.
	 * 
	 * @param dialog The dialog to test the email settings
	 */
	TestUrlButton(MailTestDialog dialog) {
		super();

		this.dialog = dialog;
	}

	@Override
	protected String getUrl() {
		URL url = null;
		// A malformed URL is only printed and leaves url null, which the check below turns into an
		// empty string.
		try {
			url = dialog.settingsPage.buildUrl(dialog.recipientField.getText());
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

		// An empty string stands for "no URL" when the build fails.
		if (url == null) {
			return "";
		} 
		
		return url.toString();
	}
	
}
