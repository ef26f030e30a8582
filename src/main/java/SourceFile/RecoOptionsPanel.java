/*
 * Extends the recognition type panel with three option combo boxes: missing-answer handling,
 * wildcard handling and multiple-choice refusal handling. Each box's change callback sets an
 * inherited field (correctionDecider, showAdaptive or showCalibration) and saves the choice
 * through ScanResolution only when notifyChanges is set. populateDeciders works the other way,
 * setting the boxes from those fields, and does nothing extra before createComponents has built
 * them. The wildcard row is laid out only when an Initializer flag is set.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.RecoDataFetcher;
import de.talvano.zensus.paper.decider.EmptyZwangNeedsCorrection;
import de.talvano.zensus.paper.decider.RecoStateDecider;
import de.talvano.zensus.paper.decider.StandardNeedsCorrection;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class RecoOptionsPanel extends RecoTypePanel {

	private MigPanel needsCorrectionRow;
	private DefaultValueComboBox<MissingAnswersHandling> needsCorrectionBox;
	private MigPanel phaseRow;
	private DefaultValueComboBox<WildcardHandling> phaseBox;
	private MigPanel errorRow;
	private DefaultValueComboBox<McRefuseHandling> errorBox;

	RecoOptionsPanel(RecoDataFetcher data) {
		super(data);
	}

	@Override
	protected void createComponents() {
		super.createComponents();

		Evaluation db = Application.getDatabase();

		// The selected value maps to a decider: ALL gives EmptyZwangNeedsCorrection(false),
		// MANDATORY gives EmptyZwangNeedsCorrection(true), and any other value gives
		// StandardNeedsCorrection.
		this.needsCorrectionBox = new DefaultValueComboBox<>(() -> {
			MissingAnswersHandling val = needsCorrectionBox.calculateWidth();
			if (val == MissingAnswersHandling.ALL) {
				correctionDecider = new EmptyZwangNeedsCorrection(false);
			} else if (val == MissingAnswersHandling.MANDATORY) {
				correctionDecider = new EmptyZwangNeedsCorrection(true);
			} else {
				correctionDecider = new StandardNeedsCorrection();
			}
			// Writes to the database only while notifyChanges is set; the decider field changes in
			// either case.
			if (notifyChanges) {
				ScanResolution.missingAnswersHandling.saveValue(db, val);
			}
		});
		needsCorrectionBox.setItemList(ScanResolution.missingAnswersHandling.getItems());
		// Each box starts from the value stored in the database for its setting.
		needsCorrectionBox.setValues(null, ScanResolution.missingAnswersHandling.getValue(db));
		this.needsCorrectionRow = new MigPanel(new LC().wrapAfter(1));
		this.needsCorrectionRow.add(new JLabel(ScanResolution.missingAnswersHandling.getLabel()));
		this.needsCorrectionRow.add(needsCorrectionBox, new CC().pushX().growX());

		this.phaseBox = new DefaultValueComboBox<>(() -> {
			WildcardHandling currentValue = phaseBox.calculateWidth();
			// RECOPHASE sets showAdaptive; every other choice clears it.
			showAdaptive = currentValue == WildcardHandling.RECOPHASE;
			if (notifyChanges) {
				ScanResolution.wildcardHandling.saveValue(db, currentValue);
			}
		});
		phaseBox.setItemList(ScanResolution.wildcardHandling.getItems());
		phaseBox.setValues(null, ScanResolution.wildcardHandling.getValue(db));
		this.phaseRow = new MigPanel(new LC().wrapAfter(1));
		this.phaseRow.add(new JLabel(ScanResolution.wildcardHandling.getLabel()));
		this.phaseRow.add(phaseBox, new CC().pushX().growX());

		this.errorBox = new DefaultValueComboBox<>(() -> {
			McRefuseHandling currentValue = errorBox.calculateWidth();
			// HANDLE_AS_ERROR sets showCalibration; every other choice clears it.
			showCalibration = currentValue == McRefuseHandling.HANDLE_AS_ERROR;
			if (notifyChanges) {
				ScanResolution.mcRefuseHandling.saveValue(db, currentValue);
			}
		});
		this.errorBox.setItemList(ScanResolution.mcRefuseHandling.getItems());
		this.errorBox.setValues(null, ScanResolution.mcRefuseHandling.getValue(db));
		this.errorRow = new MigPanel(new LC().wrapAfter(1));
		this.errorRow.add(new JLabel(ScanResolution.mcRefuseHandling.getLabel()));
		this.errorRow.add(this.errorBox, new CC().pushX().growX());
	}

	@Override
	protected void layoutComponents() {
		super.layoutComponents();
		add(ComponentFactory
				.createLabel(Messages.getString("reco.ti.recooptions"), UiConstants.TITLE_BOLD_FONT));
		add(needsCorrectionRow, new CC().growX());
		if (Initializer.isQuestorPro()) {
			add(phaseRow, new CC().growX());
		}
		add(errorRow, new CC().growX());
	}


	@Override
	protected void populateDeciders(RecoStateDecider decider) {
		super.populateDeciders(decider);
		// The boxes stay null until createComponents runs, so before that only the superclass's
		// work happens.
		if (needsCorrectionBox == null) {
			// not yet initialized
		} else {
			// The mandatory-only flag separates MANDATORY from ALL, and any other decider shows
			// NONE. So a StandardNeedsCorrection chosen through the box maps back to NONE.
			if (correctionDecider instanceof EmptyZwangNeedsCorrection) {
				if (((EmptyZwangNeedsCorrection) correctionDecider).isMandatoryOnly()) {
					needsCorrectionBox.setValue(MissingAnswersHandling.MANDATORY);
				} else {
					needsCorrectionBox.setValue(MissingAnswersHandling.ALL);
				}
			} else {
				needsCorrectionBox.setValue(MissingAnswersHandling.NONE);
			}
			// Booleans map back to fixed values: true restores RECOPHASE, false ANONYMIZER, and
			// likewise for the refusal box below.
			if (showAdaptive) {
				phaseBox.setValue(WildcardHandling.RECOPHASE);
			} else {
				phaseBox.setValue(WildcardHandling.ANONYMIZER);
			}

			if (showCalibration) {
				errorBox.setValue(McRefuseHandling.HANDLE_AS_ERROR);
			} else {
				errorBox.setValue(McRefuseHandling.IGNORE_ANSWERS);
			}
		}
	}
}
