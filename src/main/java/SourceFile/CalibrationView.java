/*
 * Status-only step whose output depends on KlausApplication.hasPdfFormFirstParticipant(). When
 * that is true, the finish error is an empty string and the status lines are a single empty
 * string. Otherwise they show a title message and the calibration, ignored and uploaded page
 * counts. It has no content panel, is never enabled, and builds its status button once in
 * createButtonAction.
 */
package SourceFile;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

public class CalibrationView extends HelpTextItem {
	
	public CalibrationView(ViewRegistry owner) {
		super(owner);
	}

	@Override
	public String getFinishError() {
		boolean hasCalibration = KlausApplication.hasPdfFormFirstParticipant();
		return hasCalibration ? "" : Messages.getString("recounuploadableview.cattitle");
	}

	@Override
	public String getTitleKey() {
		return isShowErrorDialog();
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getAction() {
		return null;
	}

	@Override
	protected String isShowErrorDialog() {
		return null;
	}

	@Override
	protected JComponent createContent() {
		return null;
	}

	@Override
	public void reload() {
	}
	
	@Override
	public String[] getLines() {
		boolean hasCalibration = KlausApplication.hasPdfFormFirstParticipant();
		if (hasCalibration) {
			return new String[]{""};
		}
		final ScanDirectories dirs = Application.getScanDirectories();
		
		return new String[]{
			Messages.getString("recounuploadableview.calipages",dirs.getCount(ProcessingStage.CALIBRATION)),
			Messages.getString("recounuploadableview.ignored", dirs.getCount(ProcessingStage.IGNORED)),
			Messages.getString("recounuploadableview.uploaded", dirs.getCount(ProcessingStage.UPLOADED)) };
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
	
	@Override
	public IconToggleButton2 createButtonAction(AbstractButton prevButton) {
		// Built on the first call only, so its title and lines hold the counts from that moment;
		// later calls return the same panel unchanged.
		if(helpButton==null){
			helpButton =new StatusPanel2(getFinishError(),getLines(), getAction());
			helpButton.setOpaque(false);
		}
		return helpButton;
	}
}
