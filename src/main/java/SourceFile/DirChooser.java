/*
 * Input file setting whose initial file is resolved through ScanInputDirSetting.scanInputDirKey().
 */
package SourceFile;

class DirChooser extends ScanInputFileSetting {

	DirChooser(ScanDirView owner, FileDialogMode openDir, String title) {
		super(openDir, title);
	}

	@Override
	protected String resolveInitialFile() {
		return ScanInputDirSetting.scanInputDirKey();
	}
}
