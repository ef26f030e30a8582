/*
 * Save or open dialog that remembers its folder in Config under saveDirKey. getDefaultFile starts
 * from the stored path and falls back to the shared data directory. handleSelectedFile stores each
 * chosen path back under that key.
 */
package SourceFile;

import java.io.File;

import javax.swing.JDialog;

import org.jetbrains.annotations.NonNls;

public class SaveFileDialog extends FileSelector
{
	private static File defaultDir = DesktopIntegration.getDataDir();
	private String saveDirKey;

	/**
	 * Only this constructor sets saveDirKey; the other leaves it null, so its choices are never
	 * stored.
	 */
	public SaveFileDialog(FileDialogMode chooserType, final String extension, @NonNls final String saveDirKey, final String name)
	{
		super(chooserType, extension, name);
		this.saveDirKey = saveDirKey;
		// Called after saveDirKey is assigned, so any default-directory lookup can see the key.
		resolveInitialFile();
	}

	public SaveFileDialog(FileDialogMode chooserType, final String extension, final String fileType, JDialog owner, final String name)
	{
		super(chooserType, extension, fileType, owner, name);
		resolveInitialFile();
	}

	private void resolveInitialFile()
	{
		resetToInitialPath();
	}

	@Override protected File getDefaultFile()
	{
		if (this.chooserType == FileDialogMode.SAVE_FILE)
		{
			String saveDir
					= Config.getValue(saveDirKey);
			if (saveDir != null)
			{
				File file = new File(saveDir);
				// Walks up to the nearest existing directory. If a file such as /x/y/report.pdf
				// was stored, this yields /x/y, or a higher folder if y was deleted.
				while (file != null && (!file.exists() || !file.isDirectory()))
					file = file.getParentFile();
				if (file != null)
					return file;
			}
		}
		return defaultDir;
	}

	@Override protected void handleSelectedFile(File selectedFile)
	{
		super.handleSelectedFile(selectedFile);
		if (saveDirKey == null)
			return;
		if (selectedPath != null)
			Config.setValue(saveDirKey, selectedPath);
	}
}
