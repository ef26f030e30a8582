package SourceFile;

import de.talvano.zensus.gui.Main;

import java.util.logging.Logger;

public class SwitchSetting extends GradeRow {

	private static final Logger LOGGER = Logger.getLogger(SwitchSetting.class.getName());
	private boolean enabled;
	private int position;

	/**
	 * Value is preset to -1. The enabled flag is read from the database once, at construction.
	 */
	public SwitchSetting(int i, String name) {
		super(Integer.valueOf(-1), name);
		position = i;
		enabled = AAClauseParams.aaClauseValid.isEnabledFor(Application.getDatabase());
	}

	public Integer getValue() {
		return getValueFor(KlausApplication.getGradingSchema());
	}

	public Integer getValueFor(GradingSchema schema) {
		// The switch's value is the points from which the clause applies, which the grading widget
		// also reads as its current value (getPosition); a schema holds no value of its own.
		return position;
	}

	public Integer getPosition() {
		return position;
	}

	public boolean isEnabledInDb() {
		return AAClauseParams.aaClauseValid.isEnabledFor(Application.getDatabase());
	}

	public void setEnabled(boolean enable) {
		// Writes to the database and marks the document modified only when the flag changes. The
		// database state is compared against the cached field, not read again.
		if (enabled != enable) {
			enabled = enable;
			AAClauseParams.aaClauseValid.setEnabledFor(Application.getDatabase(), enable);
			Main.markDocumentModified();
		}
	}
}
