/*
 * Result mail editor whose subject and body both offer the exam keys. Each help text lists the
 * other part's variables, and since both lists are the same exam keys, the two help texts show one
 * list.
 */
package SourceFile;

import java.util.List;

import javax.swing.JDialog;

class ResultMailOptionsPane extends BaseMailEditor {
	public ResultMailOptionsPane(MailSettingConfig source, boolean useSubject, JDialog owner, AbstractEmailDialog<?> parent) {
		// Both leading flags are false; whether a subject is used comes from the caller.
		super(false, false, source, useSubject, owner, parent);
	}

	@Override
	protected String getSubjectHelp() {
		return GuiFactory.buildHelpText("Sie können für den Betreff die folgenden Variablen verwenden. ", null, SettingSupport.buildHtml(getTextVariables()));
	}

	@Override
	protected String getBodyHelp() {
		return GuiFactory.buildHelpText("Sie können für den Text die folgenden Variablen verwenden.", null, SettingSupport.buildHtml(getSubjectVariables())); 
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
