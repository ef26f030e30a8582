/*
 * Abstract view step for scans at ProcessingStage.NEED_CORRECTION: its help line counts them,
 * refresh starts recognition on the panel, and the action task is built by the panel with
 * Application::refreshAll. Subclasses supply the RecoPanel through createPanel; createContent
 * stores it and must run before refresh or createAction, which both use it.
 */
package SourceFile;

import javax.swing.JComponent;

public abstract class VerifyRecoView extends HelpTextItem  {
	/**
	 * Null until createContent runs; assigned only there.
	 */
	private RecoPanel panel;

	protected abstract RecoPanel createPanel();

	protected VerifyRecoView(ViewRegistry viewRegistry) {
		super(viewRegistry);
	}

	

	@Override
	protected String isShowErrorDialog() {
		return Messages.getString("recoverifyview.ti");
	}

	@Override
	public String getFinishError() {
		return Messages.getString("recoverifyview.ti"); //$NON-NLS-1$
	}

	@Override
	public String getTitleKey() {
		// Reuses isShowErrorDialog, so the title, error-dialog text and finish error all resolve
		// the same message key.
		return isShowErrorDialog();
	}

	@Override
	public String getAction() {
		return Messages.getString("recoverifyview.tt"); //$NON-NLS-1$
	}

	@Override
	public String[] getLines() {
		// The count is read from the scan directories each time, so the line follows the current
		// correction backlog.
		return new String[] { Messages.getString("recoverifyview.numleft.lb", countNeedingCorrection())
		//$NON-NLS-1$
		};
	}

	private int countNeedingCorrection() {
		ScanDirectories recoData = Application.getScanDirectories();
		return recoData.getCount(ProcessingStage.NEED_CORRECTION);
	}

	@Override
	public void refresh() {
		super.refresh();
		// The base refresh runs before recognition is started on the stored panel.
		panel.startReco();
	}

	@Override
	public void reload() {
	}

	@Override
	public ActionTask createAction() {
		return panel.createTask(Application::refreshAll);
	}

	@Override
	protected JComponent createContent() {
		this.panel = createPanel();
		return panel.getContentComponent();
	}

	
	@Override
	public String getIconName() {
		return "sight_correction"; //$NON-NLS-1$
	}

}
