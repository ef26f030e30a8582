/*
 * Invitation mail editor whose subject and body each offer the exam keys, both as their variable
 * lists and as HTML listings inside localized help texts.
 */
package SourceFile;

import java.util.List;

import javax.swing.JDialog;

class InvitationMailOptionsPane extends BaseMailEditor {
	
	public InvitationMailOptionsPane(MailSettingConfig source, boolean useSubject, JDialog owner, AbstractEmailDialog<?> parent) {
		// Both leading flags are false; whether a subject is used comes from the caller.
		super(false, false, source, useSubject, owner, parent);
	}

	@Override
	protected String getSubjectHelp() {
		return GuiFactory.buildHelpText(Messages.getString("maildialog.he.subject"), null,SettingSupport.buildHtml(SettingSupport.examKeys()));
	}

	@Override
	protected String getBodyHelp() {
		return GuiFactory.buildHelpText(Messages.getString("maildialog.he.text"), null, SettingSupport.buildHtml(SettingSupport.examKeys()));
	}

	@Override
	protected List<String> getSubjectVariables() {
		return SettingSupport.examKeys();
	}

	@Override
	protected List<String> getTextVariables() {
		return SettingSupport.examKeys();
	}
}
