package SourceFile;

import de.talvano.zensus.gui.Main;

/**
 * The constructor ignores its argument and the name, description and check result are all null;
 * it shows no progress dialog.
 */
public class ResetTask extends ParameterizedAction<Object> {

	public ResetTask(Main main) {
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public void execute() {
		// The only work done is showing message 0.
		Application.showMessage(0);
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String check(Object pResultObject) {
		return null;
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}
}
