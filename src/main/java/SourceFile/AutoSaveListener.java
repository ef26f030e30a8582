/*
 * Save hook that stops the backup manager whenever its field is saved.
 */
package SourceFile;

class AutoSaveListener implements SaveHook
{

	AutoSaveListener(AutoSavePreferences autoSavePreferences)
	{
		
	}

	@Override
	public void executeOnSave()
	{
		BackupManager.stop();
	}

}
