/*
 * About dialog that supplies a fixed title and message, the configured logo as its icon, and a
 * fixed support contact text.
 */
package SourceFile;

import javax.swing.ImageIcon;

public class QuestorProAboutDialog extends AboutDialog {

	@Override
	public String createTitle() {
		return "QuestorPro";
	}

	@Override
	ImageIcon getIcon() {
		return Application.getConfig().getLogo();
	}

	@Override
	String getContactText() {
		return "Supportdienst, support@vendor.example";
	}

	@Override
	public String getMessage() {
		return "QuestorPro";
	}
}
