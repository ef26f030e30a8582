/*
 * Adapts ColumnRatioChooser to the names the block editor uses, with the default choice always
 * offered. Each method forwards to the parent.
 */
package SourceFile;

/**
 * Chooses the column ratio of one question block: an own ratio, or the one that the block takes
 * over from its parent block or catalog.
 */
public class ColumnRatioPanel extends ColumnRatioChooser {

	public ColumnRatioPanel(ValueChangeListener listener) {
		super(listener);
	}

	/**
	 * @param ratio        the block's own ratio, or null when it takes over the default
	 * @param defaultRatio the ratio that the block takes over
	 * @param useDefault   whether the block takes over the default
	 */
	public void setRatios(Integer ratio, int defaultRatio, boolean useDefault) {
		// A null own ratio starts the spinner at the default, so unticking the default box begins
		// from the inherited value; for example, null, 40 and false show 40 as the own ratio. The
		// argument order differs from that of setValues.
		setValues(useDefault, defaultRatio, ratio == null ? defaultRatio : ratio);
	}

	/** The block's own ratio, or null when it takes over the default. */
	public Integer getRatios() {
		return getRatio();
	}

	public void setEditable(boolean editable) {
		setEnabledState(editable);
	}

	/** See {@link #addTo(javax.swing.JPanel, int)}. */
	public void addToPanel(MigPanel panel, int skip) {
		addTo(panel, skip);
	}
}
