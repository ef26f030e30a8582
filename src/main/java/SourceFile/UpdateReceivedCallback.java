/*
 * Called after an update has been received: shows an information dialog with the text from
 * BufferedDataReader, then calls Application.showMessage(99).
 */
package SourceFile;

import javax.swing.JOptionPane;

class UpdateReceivedCallback implements ActionFinishedListener {

	UpdateReceivedCallback(UpdateCheckCallback inUpdateCheckCallback) {
	}

	@Override
	public void actionFinished() {
		JOptionPane.showMessageDialog(null,
				BufferedDataReader.getText(),
				Messages.getString("filedbupdate.ti.update.received"),
				JOptionPane.INFORMATION_MESSAGE);
		Application.showMessage(99);
	}
}
