package SourceFile;

/**
 * Template picker inside the mail editor that shares the editor's body help text.
 */
class CallbackEditorPanel extends SimpleDialogPanel {

	final BaseMailEditor owner;

	CallbackEditorPanel(BaseMailEditor mailEditor, MailTemplate defaultTemplateProvider) {
		super(defaultTemplateProvider);
		this.owner = mailEditor;
	}

	/**
	 * if help is given in the mail editor, the help should be reused here as well
	 */
	@Override
	protected String getHelpText() {
		// May be null when the editor offers no body help.
		return owner.getBodyHelp();
	}

}
