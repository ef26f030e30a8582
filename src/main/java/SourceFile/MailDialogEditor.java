/*
 * Mail editor with neither a shown nor a required recipient list. It offers subject and body help
 * built from the user-only variable keys, and it allows exactly those keys in both variable checks
 * of validateInput.
 */
package SourceFile;

import java.util.List;

import javax.swing.JDialog;

/**
 * Editor for E-Mails in MailDialog
 */
public class MailDialogEditor extends BaseMailEditor {

	public MailDialogEditor(MailSettingConfig templateConfig, boolean allowRandomRecipients, JDialog parent, AbstractEmailDialog<?> abstractEmailDialog) {
		// The two false flags hide the recipient row and make the recipient list read-only.
		super(false, false, templateConfig, allowRandomRecipients, parent, abstractEmailDialog);
	}

	@Override
	protected String getSubjectHelp() {
		return ComponentFactory.buildHelpText(Messages.getString("maildialog.he.subject"), (String) null, SettingSupport.buildHtml(SettingSupport.userKeysOnly()));
	}

	@Override
	protected String getBodyHelp() {
		return ComponentFactory.buildHelpText(Messages.getString("maildialog.he.text"), (String) null, SettingSupport.buildHtml(SettingSupport.userKeysOnly()));
	}

	@Override
	protected List<String> getSubjectVariables() {
		return SettingSupport.userKeysOnly();
	}

	@Override
	protected List<String> getTextVariables() {
		return SettingSupport.userKeysOnly();
	}

}
