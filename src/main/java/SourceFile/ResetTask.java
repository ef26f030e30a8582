package SourceFile;

import de.talvano.zensus.gui.Main;

/**
 * The constructor ignores its argument and the name, description and result message are all null.
 */
public class ResetTask extends BaseTask<Object> {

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
	public String getResultMessage(Object pResultObject) {
		return null;
	}
}
