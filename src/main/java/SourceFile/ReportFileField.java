/*
 * A file-selection field that remembers the last chosen path through a TextSetting2. The path is
 * stored under the project's unpublished evaluations, taken as the key on each read and write. A
 * PrefixProvider, if present, supplies the default name.
 */
package SourceFile;

import java.io.File;

public class ReportFileField extends ScanInputFileSetting {

	private TextSetting2 pathProvider;
	private PrefixProvider prefixProvider;

	public ReportFileField(FileDialogMode mode, TextSetting2 pathProvider) {
		super(mode, null);
		this.pathProvider = pathProvider;
		// Runs initialize after the superclass constructor, once the path provider is assigned.
		initialize(mode, null, null, null);
	}

	public ReportFileField(FileDialogMode mode, String defaultPathPrefix, TextSetting2 pathProvider, String defaultSuffix, PrefixProvider prefixProvider) {
		super(mode, defaultPathPrefix, null, defaultSuffix);
		this.pathProvider = pathProvider;
		this.prefixProvider = prefixProvider;
		initialize(mode, defaultPathPrefix, null, defaultSuffix);
	}

	private Evaluation createFileFilter() {
		return Application.getProject().getUnpublishedEvaluations();
	}

	@Override
	public String getInitialPath() {
		if (pathProvider == null)
			return null;
		// The stored path is offered again only if its directory exists and is writable. In file
		// mode the parent is checked, so a stored "/out/report.pdf" requires "/out". Otherwise
		// null is returned.
		String path = pathProvider.readValue(createFileFilter());
		File pathFile = new File(path);
		if (!isDirectoryMode())
			pathFile = pathFile.getParentFile();
		if (pathFile == null)
			return null;
		return pathFile.exists() && pathFile.canWrite() ? path : null;
	}

	@Override
	protected void handleSelectedFile(File selectedFile) {
		super.handleSelectedFile(selectedFile);
		// Stores the path only when the superclass accepted a selection.
		if (selectedPath != null)
			pathProvider.writeValue(createFileFilter(), selectedPath);
	}

	@Override
	protected String getDefaultName() {
		if (prefixProvider != null)
			return prefixProvider.genPrefix();
		return super.getDefaultName();
	}
}
