/*
 * Save hook that shows the restart notice dialog when its setting is saved; the dialog passed to
 * the constructor is not used.
 */
package SourceFile;

/**
 * Zeigt einen Hinweis zum Neustart an.
 */
class RestartNoticeAction implements SaveHook {

	RestartNoticeAction(final PreferencesDialog p_prefDialog) {
		super();
	}

	@Override
	public void executeOnSave() {
		ComponentFactory.showTitledDialog(Messages.getString("preferencesexitdialog.it.need.restart"),
				Messages.getString("preferencesexitdialog.it.need.restart.text"));
	}
}
