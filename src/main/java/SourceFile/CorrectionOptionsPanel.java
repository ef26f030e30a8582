/*
 * Adds correction options to the recognition type panel: combo boxes for correction mode,
 * checklist mode, which marks need correction, and how corrections are verified. The panel's state
 * decider and correction decider are the shared state. populateDeciders pushes their current
 * settings into the combos, and each combo's listener writes a new selection back. The
 * needs-correction and verify choices interact: NeedsCorrectionListener rebuilds the correction
 * decider with the selected verification, while VerifyStrategyListener only adjusts an existing
 * KlausStandardNC. createComponents must run before layoutComponents and populateDeciders, because
 * both use the combos and rows it builds.
 */
package SourceFile;

import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.paper.RecoDataFetcher;
import de.talvano.zensus.paper.decider.AdaptiveRecoStateDecider;
import de.talvano.zensus.paper.decider.AlsoWhenNonMarked;
import de.talvano.zensus.paper.decider.CalibrationRecoStateDecider;
import de.talvano.zensus.paper.decider.CheckForCorrectNum;
import de.talvano.zensus.paper.decider.CheckMarksMatchExpected;
import de.talvano.zensus.paper.decider.CheckNone;
import de.talvano.zensus.paper.decider.CheckOnlyNonMarked;
import de.talvano.zensus.paper.decider.KlausStandardNC;
import de.talvano.zensus.paper.decider.RecoStateDecider;

import java.util.Arrays;
import java.util.logging.Logger;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class CorrectionOptionsPanel extends RecoTypePanel
{

    private static final Logger logger = Logger.getLogger(CorrectionOptionsPanel.class.getName());
    private ScrollablePanel checklistRow;
    private DefaultValueComboBox<YesNo> checklistCombo;
    private ScrollablePanel plausibilityRow;
    /**
     * This combo and the next two are package-private because NeedsCorrectionListener,
     * CorrectionModeListener and VerifyStrategyListener read their selections directly.
     */
    EmptyAwareComboBox<CorrectionNeedsStrategy> needsCorrectionCombo;
    private ScrollablePanel correctionRow;
    EmptyAwareComboBox<RecoCorrectionHandling> correctionModeCombo;
    private ScrollablePanel verifyRow;
    EmptyAwareComboBox<CorrectionVerifying> verifyCombo;

    /**
     * Factory for the live variant; the protected constructor lets subclasses pass false instead.
     */
    public static CorrectionOptionsPanel create(RecoDataFetcher f) {

        return new CorrectionOptionsPanel(f, true);
    }

    protected CorrectionOptionsPanel(RecoDataFetcher f, boolean live) {
        super(f, live);
    }

    /**
     * Auto-selection follows the checklist combo: only YES turns it on, so NO or no selection
     * turns it off.
     */
    @Override
    protected boolean isAutoSelect() {
        return checklistCombo.getSelectedValue() == YesNo.YES;
    }

    /**
     * Falls back to the standard decider from RecoParams when no page is loaded or the page has no
     * needs-correction decider; otherwise the panel works with what copy() returns for the page's
     * decider.
     */
    @Override
    protected void updateCorrectionDecider() {

        if (page == null || page.getNeedsCorrectionDecider() == null) {
            correctionDecider = RecoParams.createStandardNC();
        } else
            correctionDecider = page.getNeedsCorrectionDecider().copy();
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        // Each of the three decider combo boxes is wired in the same order. The selection listener
        // comes first because the combo takes it in its constructor; the combo is then handed back
        // to the listener with setSelector. Last, the enum values are loaded and the listener that
        // updates the deciders is attached.
        DeciderSelectionListener needsCorrectionSelector = new DeciderSelectionListener<>(this, RecoParams.needCorrStrategy);

        needsCorrectionCombo = new EmptyAwareComboBox<>(needsCorrectionSelector, null, null);

        needsCorrectionCombo.setItemFormatter(DisplayNameFormatter.getInstance());

        needsCorrectionSelector.setSelector(needsCorrectionCombo);

        needsCorrectionCombo.setItemsList(Arrays.asList(CorrectionNeedsStrategy.values()), false);

        // Changing the needs-correction strategy replaces the whole correction decider (see
        // NeedsCorrectionListener).
        needsCorrectionCombo.addActionListener(new NeedsCorrectionListener(this));

        DeciderSelectionListener correctionModeSelector = new DeciderSelectionListener<>(this, RecoParams.corrFillMode);

        correctionModeCombo = new EmptyAwareComboBox<>(correctionModeSelector, null, null);

        correctionModeCombo.setItemFormatter(DisplayNameFormatter.getInstance());

        correctionModeSelector.setSelector(correctionModeCombo);

        correctionModeCombo.setItemsList(Arrays.asList(RecoCorrectionHandling.values()), false);

        correctionModeCombo.addActionListener(new CorrectionModeListener(this));

        DeciderSelectionListener correctionVerifySelector = new DeciderSelectionListener<>(this, RecoParams.corrVerifyMode);

        verifyCombo = new EmptyAwareComboBox<>(correctionVerifySelector, null, null);

        verifyCombo.setItemFormatter(DisplayNameFormatter.getInstance());

        correctionVerifySelector.setSelector(verifyCombo);

        verifyCombo.setItemsList(Arrays.asList(CorrectionVerifying.values()), false);

        // Only takes effect while the correction decider is a KlausStandardNC; otherwise the
        // selection is picked up the next time NeedsCorrectionListener builds a decider.
        verifyCombo.addActionListener(new VerifyStrategyListener(this));

        // Applies the checklist choice to an adaptive state decider; the choice is saved to the
        // database only while the panel notifies changes (see RecoTypePanel.setNotifyChanges).
        checklistCombo = new DefaultValueComboBox<>(() -> {
            YesNo mode = checklistCombo.getSelectedValue();

            if (stateDecider instanceof AdaptiveRecoStateDecider) {
                ((AdaptiveRecoStateDecider) stateDecider).setChecklistMode(mode == YesNo.YES);
            }

            if (notifyChanges) {
                RecoParams.chklstMode.save(Application.getDatabase(), mode);
            }

        });

        // Items come from the checklist parameter, and the selectable options are read from the
        // database, cast to TextStore for that call.
        checklistCombo.setItemList(RecoParams.chklstMode.getItems());
        checklistCombo.setValues(null, RecoParams.chklstMode.getOptions((TextStore) Application.getDatabase()));

        // Each row stacks its label above its combo box (wrapAfter(1)), and the combo grows to the
        // row's width.
        correctionRow = new ScrollablePanel(new LC().wrapAfter(1));

        correctionRow.add(new JLabel(RecoParams.corrFillMode.getLabel()));
        correctionRow.add(correctionModeCombo, new CC().pushX().growX());

        checklistRow = new ScrollablePanel(new LC().wrapAfter(1).fill());
        checklistRow.add(new JLabel(RecoParams.chklstMode.getLabel()));
        checklistRow.add(checklistCombo, new CC().pushX().growX());

        plausibilityRow = new ScrollablePanel(new LC().wrapAfter(1).fill());
        plausibilityRow.add(new JLabel(RecoParams.needCorrStrategy.getLabel()));
        plausibilityRow.add(needsCorrectionCombo, new CC().pushX().growX());

        verifyRow = new ScrollablePanel(new LC().wrapAfter(1).fill());
        verifyRow.add(new JLabel(RecoParams.corrVerifyMode.getLabel()));
        verifyRow.add(verifyCombo, new CC().pushX().growX());
    }

    @Override
    protected void populateDeciders(RecoStateDecider stateDecider_) {
        // The base class populates first; the rest mirrors the current deciders into the combo
        // boxes, the reverse direction of the combo listeners.
        super.populateDeciders(stateDecider_);

        // The checklist combo is set only for adaptive deciders; for any other decider it keeps
        // its previous selection.
        if (stateDecider_ instanceof AdaptiveRecoStateDecider) {
            YesNo mode = ((AdaptiveRecoStateDecider) stateDecider_).isChecklistMode() ? YesNo.YES : YesNo.NO;

            checklistCombo.setSelectedItem(mode);
        }

        // Likewise the verify combo only follows a KlausStandardNC; for other decider types it
        // keeps its previous selection.
        if (correctionDecider instanceof KlausStandardNC) {
            verifyCombo.setSelectedItem(((KlausStandardNC) correctionDecider).getCorrectionVerifyingStrategy());
        }

        RecoCorrectionHandling mode = stateDecider.getCorrectionMode();

        correctionModeCombo.setSelectedItem(mode);

        // pick the strategy entry that matches the type of the current decider
        if (correctionDecider instanceof AlsoWhenNonMarked) {
            // This chain is the inverse of NeedsCorrectionListener: any decider not matched here,
            // such as KlausStandardNC or StandardNeedsCorrection, maps to NEEDS_CORR_VAL_STD.
            needsCorrectionCombo.setSelectedItem(CorrectionNeedsStrategy.NEEDS_CORR_ALL_UNMARKED);
        } else if (correctionDecider instanceof CheckForCorrectNum) {
            needsCorrectionCombo.setSelectedItem(CorrectionNeedsStrategy.NEEDS_CORR_DIFFERING_MARK_NUMS);
        } else if (correctionDecider instanceof CheckMarksMatchExpected) {
            needsCorrectionCombo.setSelectedItem(CorrectionNeedsStrategy.NEEDS_CORR_DIFFERING_MARKS);
        } else if (correctionDecider instanceof CheckOnlyNonMarked) {
            needsCorrectionCombo.setSelectedItem(CorrectionNeedsStrategy.NEEDS_CORR_ONLY_UNMARKED);
        } else if (correctionDecider instanceof CheckNone) {
            needsCorrectionCombo.setSelectedItem(CorrectionNeedsStrategy.NEEDS_CORR_NONE);
        } else
            needsCorrectionCombo.setSelectedItem(CorrectionNeedsStrategy.NEEDS_CORR_VAL_STD);

    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();

        // The correction section has a heading and the mode row, plus the checklist row only when
        // KlausMain.isChecklistAvailable() is true.
        add(GuiFactory.createLabel(Messages.getString("reco.ti.recooptions"), GuiFonts.TITLE_BOLD_FONT));

        add(correctionRow, new CC().growX());

        if (KlausMain.isChecklistAvailable()) {
            add(checklistRow, new CC().growX());
        }

        // The plausibility section follows with the needs-correction and verification rows.
        add(GuiFactory.createLabel(Messages.getString("reco.ti.plausioptions"), GuiFonts.TITLE_BOLD_FONT));
        add(plausibilityRow, new CC().growX());
        add(verifyRow, new CC().growX().pushX());

    }

    /**
     * Recognition by calibration needs a calibration sheet: without its data the decider cannot
     * rate any mark (see {@link CalibrationRecoStateDecider}).
     *
     * @return why the chosen options cannot be used, or null
     */
    public String getValidationError() {
        if (stateDecider instanceof CalibrationRecoStateDecider
                && ((CalibrationRecoStateDecider) stateDecider).getCalibrationData() == null) {
            return "Für die Erkennung mit Kalibrierungsbogen ist kein Kalibrierungsbogen gewählt.";
        }
        return null;
    }

    @Override
    protected void updateCalibrationPanel() {
        // After the base update, the checklist row is shown only for an adaptive decider that is
        // not a calibration decider, and only when checklists are available; a
        // CalibrationRecoStateDecider therefore always hides it.
        super.updateCalibrationPanel();

        checklistRow.setVisible(!(stateDecider instanceof CalibrationRecoStateDecider)
                && stateDecider instanceof AdaptiveRecoStateDecider
                && KlausMain.isChecklistAvailable());
    }


}
