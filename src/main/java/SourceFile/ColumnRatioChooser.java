/*
 * Couples an optional default check box, a percentage spinner, and a label showing the width that
 * remains for the answers. setValues loads a state, updateState keeps the spinner in line with the
 * check box, and updateAnswerWidth rewrites the label whenever the spinner changes. Subclasses may
 * override the three label texts, and addTo reads them when it places the widgets.
 */
package SourceFile;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

/**
 * Chooses the ratio of the column widths: the share of the width, in percent, that the question
 * text takes, the rest going to the answers. With a default choice the chooser can also stand for
 * the default that the catalog or the paper format gives; {@link #getRatio()} is null then. The
 * bounds are those of {@link PaperQuestionnaireSettings#columnRatioSetting}.
 */
public class ColumnRatioChooser {

	private static final int MIN_RATIO = 20;
	private static final int MAX_RATIO = 80;

	private final ListenedCheckBox defaultBox;
	private final SpinnerField ratioSpinner;
	private final JLabel answerWidthLabel;
	/**
	 * Shown while the default is chosen; it stays MIN_RATIO until setValues supplies the real
	 * value.
	 */
	private int defaultRatio = MIN_RATIO;
	/**
	 * Remembers the outer enabled state, so ticking or unticking the default box never enables a
	 * spinner on a chooser that was disabled.
	 */
	private boolean enabled = true;

	public ColumnRatioChooser(ValueChangeListener listener) {
		this(true, listener);
	}

	/**
	 * @param withDefault whether the default may be chosen instead of an own ratio
	 * @param listener    hears the changes, or null
	 */
	protected ColumnRatioChooser(boolean withDefault, ValueChangeListener listener) {
		ratioSpinner = GuiFactory.createNumberSpinner(MIN_RATIO, MIN_RATIO, MAX_RATIO, listener);
		answerWidthLabel = new JLabel();
		ratioSpinner.addChangeListener(e -> updateAnswerWidth());
		if (withDefault) {
			defaultBox = new ListenedCheckBox("Standard verwenden", listener);
			// Ticking the box copies the default into the spinner and locks the spinner; unticking
			// unlocks it, keeping that value.
			defaultBox.addActionListener(e -> updateState());
		} else {
			defaultBox = null;
		}
	}

	/** The text that explains the ratio, shown on the ratio field. */
	protected String getColumnDivider() {
		return "Anteil des Fragetexts an der Breite in Prozent";
	}

	protected String getQuestionLabel() {
		return "Fragetext";
	}

	protected String getAnswerLabel() {
		return "Antwortkästchen";
	}

	/**
	 * Adds the chooser to a panel laid out by MigLayout: the default choice continues the current
	 * row, and the ratio row below it skips the given number of cells, so that it lines up under
	 * the default choice.
	 */
	public void addTo(JPanel panel, int skip) {
		// split(4) puts the question label, the spinner, the percent sign and the answer width
		// into one cell.
		CC ratioRow = new CC().split(4);
		if (defaultBox != null) {
			panel.add(defaultBox, new CC().wrap());
			// Only with a check box does the ratio row start on a new line under it; without one,
			// the ratio continues the current row.
			ratioRow.skip(skip);
		}
		ratioSpinner.setToolTipText(getColumnDivider());
		panel.add(new JLabel(getQuestionLabel()), ratioRow);
		panel.add(ratioSpinner);
		panel.add(new JLabel("%"));
		panel.add(answerWidthLabel, new CC().wrap());
		// Fills the label now, since setValues may not have run yet.
		updateAnswerWidth();
	}

	/**
	 * @param useDefault   whether the default is chosen
	 * @param defaultRatio the default, shown while it is chosen
	 * @param ratio        the own ratio
	 */
	public void setValues(boolean useDefault, int defaultRatio, int ratio) {
		this.defaultRatio = defaultRatio;
		if (defaultBox != null) {
			defaultBox.setSelected(useDefault);
			defaultBox.setText("Standard verwenden (" + defaultRatio + " %)");
		}
		// Without a check box there is no default, so the own ratio is shown even when useDefault
		// is true.
		ratioSpinner.setValue(useDefault && defaultBox != null ? defaultRatio : ratio);
		updateState();
	}

	/** The own ratio, or null while the default is chosen. */
	public Integer getRatio() {
		if (isDefault())
			return null;
		return getValue();
	}

	/** The ratio in the field, see {@link #getRatio()}. */
	public int getValue() {
		return ratioSpinner.getInt();
	}

	public void setEnabledState(boolean enabled) {
		this.enabled = enabled;
		if (defaultBox != null)
			defaultBox.setEnabled(enabled);
		ratioSpinner.setEnabled(enabled && !isDefault());
	}

	private boolean isDefault() {
		return defaultBox != null && defaultBox.isSelected();
	}

	private void updateState() {
		if (isDefault())
			ratioSpinner.setValue(defaultRatio);
		ratioSpinner.setEnabled(enabled && !isDefault());
		updateAnswerWidth();
	}

	private void updateAnswerWidth() {
		// Example: a ratio of 35 shows 65 % for the answers.
		answerWidthLabel.setText(getAnswerLabel() + ": " + (100 - getValue()) + " %");
	}
}
