/*
 * Position panel for a square pseudonym QR code. Whichever size spinner changes, both spinners are
 * set to its value, raised to at least minSize. The static fields supply the default, limit and
 * gap sizes reported to the base panel.
 */
package SourceFile;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class PseudonymQrPanel extends PositionPanel {

	public static int	defaultSize	= 20;

	public static int	minSize		= 13;

	public static int	midSize		= 50;

	public static int	maxSize		= 150;

	public static int	gap			= 30;

	boolean updating;

	public PseudonymQrPanel(Evaluation db, StampFieldTarget documentKind){
		super(db, "PseudonymQR", documentKind);
		SpinnerChangeListener changeListener = new SpinnerChangeListener(this);
		widthField.addChangeListener(changeListener);
		heightField.addChangeListener(changeListener);
	}

	/**
	 * Values below minSize are raised to it, e.g. 10 becomes 13; larger values pass through
	 * unchanged, with no upper cap applied here.
	 */
	private int readSpinnerValue(JSpinner spinner){
		Number width = ((SpinnerNumberModel)spinner.getModel()).getNumber();
		int size = width.intValue();
		if (size < minSize){
			return minSize;
		}
		return size;
	}

	void onSpinnerChanged(JSpinner spinner) {
		// updating stays set while both spinners are written, so the listener ignores the change
		// events these writes fire and does not recurse.
		updating = true;
		int size = readSpinnerValue(spinner);
		heightField.setValue(size);
		widthField.setValue(size);
		updating = false;
	}

	@Override
	protected boolean hasTextSupport() {
		return false;
	}

	@Override
	protected String getFieldLabel() {
		return "PseudonymQR";
	}

	@Override
	protected int defaultHeight() {
		return defaultSize;
	}

	@Override
	protected int defaultWidth() {
		return defaultSize;
	}

	@Override
	protected int maxSize() {
		return maxSize;
	}

	protected int getMidSize() {
		return midSize;
	}

	@Override
	protected int minSize() {
		return minSize;
	}

	protected int getGap() {
		return gap;
	}

}
