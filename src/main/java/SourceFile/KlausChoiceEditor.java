/*
 * Catalog editor panel for exam catalogs. createFields builds the scoring, field-type, alignment,
 * interval and option controls. addFields lays them out, adding some rows only when the online
 * portal feature is not allowed. loadCatalog fills the controls from a Survey and the database
 * paper settings, and storeCatalog writes them back before calling the superclass. The free-text
 * points mode and the mark instruction text are kept in the database paper settings, not in the
 * catalog. disableChanges and enableChanges also switch the points-interval listener, and the two
 * scoring buttons share one ScoringHelpClickListener, which reads this class's fields directly.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import java.awt.Dimension;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.NotNull;

/**
 * Editor für Klausurkataloge.
 */
public class KlausChoiceEditor extends CatalogEditPanel {
    // Scoring zwei Kästchen
    DefaultValueComboBox<ScoringScheme> singleScoringBox, multiScoringBox;

    @Override
    public boolean isReadOnly() {
        // Reports read-only no matter what setReadOnly was given.
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public String getTypeName() {
        return Messages.getString("catalogeditor.klaustype");
    }

    @Override
    public void createFields() {
        super.createFields();

        alwaysShowFirstPartCheck = GuiFactory.createOptionBox(listener);
        gridAlignmentBox = GuiFactory.createActionBox(listener);
        gridAlignmentBox.setItemArray(PointsMode.values());
        titleField = GuiFactory.createSizedField2(200, listener);

        alignmentBox = GuiFactory.createEnumSelector(listener);

        singleScoringBox = GuiFactory.createSelector(ScoringScheme.getSingleChoice(), listener);
        singleScoringBox.setShowTooltips(true);

        multiScoringBox = GuiFactory.createSelector(ScoringScheme.getMultiChoice(), listener);
        multiScoringBox.setShowTooltips(true);

        // Offers the same choices as the multi-choice box, plus a null entry labelled to follow
        // the multiple-choice setting.
        kprimScoringBox = GuiFactory.createSelector(ScoringScheme.getMultiChoice(), listener);
        kprimScoringBox.setShowTooltips(true);
        kprimScoringBox.setNullItem("<html><i>Wie Mehrfachauswahlfragen</i></html>");

        // Both field type boxes offer only CIRCLE and RECTANGLE.
        singleSelTypeBox = GuiFactory.createActionBox(listener);
        singleSelTypeBox.setItemFormatter(UnitConverter.textExtractor);
        singleSelTypeBox.addItem(OType.CIRCLE);
        singleSelTypeBox.addItem(OType.RECTANGLE);

        multiSelTypeBox = GuiFactory.createActionBox(listener);
        multiSelTypeBox.setItemFormatter(UnitConverter.textExtractor);
        multiSelTypeBox.addItem(OType.CIRCLE);
        multiSelTypeBox.addItem(OType.RECTANGLE);

        neutralAnswersCheck = GuiFactory.createOptionBox(listener);

        pointsIntervalBox = GuiFactory.createModeBox(listener);
        // Kept in a field so that disableChanges and enableChanges can switch it and loadCatalog
        // can pass it the catalog.
        pointsIntervalListener = new PointsIntervalItemListener();
        pointsIntervalBox.addItemListener(pointsIntervalListener);

        multiScoringButton = GuiFactory.createIconButton(ImageLoader.loadIconSized("tb_scoring_rules_normal", SwingHelpers.TINY_ICON_SIZE),
                new Dimension(24, 24), Messages.getString("klauscatalogeditor.edit.scoring"));
        singleScoringButton = GuiFactory.createIconButton(ImageLoader.loadIconSized("tb_scoring_rules_normal", SwingHelpers.TINY_ICON_SIZE),
                new Dimension(24, 24), Messages.getString("klauscatalogeditor.edit.scoring"));
        // One listener serves both buttons and tells them apart by event source. From here on,
        // this local variable hides the listener field for the rest of the method.
        ScoringHelpClickListener listener = new ScoringHelpClickListener(this);
        singleScoringButton.addMouseListener(listener);
        multiScoringButton.addMouseListener(listener);
    }

    @Override
    protected boolean hasFillButton() {
        return true;
    }

    @Override
    protected boolean showsHint() {
        return true;
    }

    @Override
    protected boolean showsNameField() {
        // The name field is shown except in client mode without server mode.
        return !KlausMain.isClientMode() || KlausMain.isServerMode();
    }

    @Override
    public void loadCatalog(Survey catalog) {
        super.loadCatalog(catalog);
        disableChanges();

        alwaysShowFirstPartCheck.setSelected(catalog.isAlwaysShowFirstPart());
        Evaluation config = Application.getDatabase();
        // The points mode and the mark instruction text come from the database paper settings for
        // the NORMAL kind, not from the catalog.
        PaperSettings2 setting = config.getPaperSettings(QuestionnaireKind.NORMAL);
        gridAlignmentBox.setSelectedItem(PaperQuestionnaireSettings.freetextPointsModeSetting.getValue(config));
        titleField.setText(setting.getFreetextMarkInstructionText(Language.getDefaultLanguage()));

        alignmentBox.setValues(null, catalog.getAlignment());

        // The scheme lists are read again from ScoringScheme on every load.
        singleScoringBox.removeAllItems();
        singleScoringBox.setItemList(ScoringScheme.getSingleChoice());
        multiScoringBox.removeAllItems();
        multiScoringBox.setItemList(ScoringScheme.getMultiChoice());
        kprimScoringBox.removeAllItems();
        kprimScoringBox.setItemList(ScoringScheme.getMultiChoice());

        ScoringScheme scoring = catalog.getSingleScoring();
        // A catalog without a single-choice scheme shows the all-correct mode loaded from the
        // database; multi-choice falls back to all-or-nothing below.
        if (scoring == null) {
            scoring = ScoringScheme.loadFromDB2(ScoringMode.SCORING_SC_ALL_CORRECT.getValue());
        }
        singleScoringBox.setValues(null, scoring);
        // The tooltip names the scheme that is now selected.
        singleScoringBox.setToolTipText(singleScoringBox.calculateWidth().getName12());

        scoring = catalog.getMultiScoring();
        if (scoring == null) {
            scoring = ScoringScheme.loadFromDB2(ScoringMode.SCORING_MC_ALL_OR_NOTHING.getValue());
        }
        multiScoringBox.setValues(null, scoring);
        multiScoringBox.setToolTipText(multiScoringBox.calculateWidth().getName12());

        kprimScoringBox.setValues(null, catalog.getKprimScoring());

        neutralAnswersCheck.setSelected(catalog.isNeutralAnswersAllowed());
        // The tooltip and enabled state are reset first, so a lock from a previously loaded
        // catalog does not carry over.
        neutralAnswersCheck.setToolTipText(null);
        neutralAnswersCheck.setEnabled(true);
        // If neutral answers are allowed and any multiple-choice question already has one, the box
        // is locked with a tooltip; the loop stops at the first such question.
        if (neutralAnswersCheck.isSelected()) {
            for (AbstractQuestion q : catalog.getQuestions()) {
                MultipleChoiceQuestion m = q.asMultipleChoice();
                if ((m != null) && (m.hasNeutral())) {
                    neutralAnswersCheck.setToolTipText(Messages.getString("klauscatalogeditor.er.neutralanswers.exists"));
                    neutralAnswersCheck.setEnabled(false);

                    break;
                }
            }
        }

        // The listener gets the catalog before the selection is set. Because listeners are
        // disabled at this point, only the explicit notifyListeners call reports the interval.
        pointsIntervalListener.setCatalog(catalog);
        pointsIntervalBox.setSelectedItem(catalog.getPointsInterval());
        ExamStructurePerspective.notifyListeners(catalog.getPointsInterval(), true);

        OType oType = catalog.getSingleSelType();
        // A missing field type defaults to CIRCLE for single selection and to RECTANGLE for
        // multiple selection.
        if (oType == null) {
            oType = OType.CIRCLE;
        }
        singleSelTypeBox.setSelectedItem(oType);

        oType = catalog.getMultiSelType();
        if (oType == null) {
            oType = OType.RECTANGLE;
        }
        multiSelTypeBox.setSelectedItem(oType);

        enableChanges();
    }

    @Override
    protected String validateName(String name) {
        // An empty or valid name returns null. An invalid name is replaced by a generated barcode,
        // set on both the catalog and the name field, and the returned message reports the new
        // value.
        if (Stuff.isEmpty(name)) {
            return null;
        }

        String verificationMessage = BarcodeUtil.validate(name);
        if (verificationMessage == null) {
            return null;
        }

        String generated = BarcodeUtil.generate();
        ((Survey) getItemValue()).setBarcode(generated);
        nameField.setText(generated);
        return verificationMessage + "\nEin neuer, gültiger Wert wurde gesetzt: " + generated;
    }

    @Override
    public void storeCatalog(Survey catalog) {
        Evaluation config = Application.getDatabase();
        PaperSettings2 setting = config.getPaperSettings(QuestionnaireKind.NORMAL);
        Object selectedItem = gridAlignmentBox.getSelectedItem();
        // The points mode is stored only when the selection is a PointsMode.
        if (selectedItem instanceof PointsMode) {
            PaperQuestionnaireSettings.freetextPointsModeSetting.setValue(config, (PointsMode) selectedItem);
        }

        setting.setFreetextMarkInstructionText(Language.getDefaultLanguage(), titleField.getText());

        catalog.setAlignment(alignmentBox.calculateWidth());

        catalog.setMultiScoring(multiScoringBox.calculateWidth());
        catalog.setKprimScoring(kprimScoringBox.calculateWidth());
        catalog.setSingleScoring(singleScoringBox.calculateWidth());

        // Tooltips are refreshed from the schemes just stored.
        singleScoringBox.setToolTipText(singleScoringBox.calculateWidth().getName12());
        multiScoringBox.setToolTipText(multiScoringBox.calculateWidth().getName12());

        catalog.setNeutralAnswersAllowed(neutralAnswersCheck.isSelected());

        catalog.setPointsInterval((ExamCourse) pointsIntervalBox.getSelectedItem());

        catalog.setSingleSelType((OType) singleSelTypeBox.getSelectedItem());
        catalog.setMultiSelType((OType) multiSelTypeBox.getSelectedItem());

        catalog.setAlwaysShowFirstPart(alwaysShowFirstPartCheck.isSelected());
        super.storeCatalog(catalog);
    }

    @NotNull
    @Override
    protected GenericTextField createNameField() {
        // A barcode field, matching the barcode checks in validateName.
        return GuiFactory.createBarcodeField(listener);
    }

    // region Felder/Modifizierer

    private AutoSizeComboBox gridAlignmentBox;
    private GenericTextField titleField;

    private DefaultValueComboBox<TextAlignment> alignmentBox;
    private AutoSizeComboBox pointsIntervalBox;
    private PointsIntervalItemListener pointsIntervalListener;
    private DefaultValueComboBox<ScoringScheme> kprimScoringBox;
    private AutoSizeComboBox singleSelTypeBox, multiSelTypeBox;
    private ListenedCheckBox neutralAnswersCheck, alwaysShowFirstPartCheck;


    ActionButton multiScoringButton, singleScoringButton;

    public KlausChoiceEditor(boolean hasAttachments, boolean hasSourcePanel, boolean vertical) {
        super(hasAttachments, hasSourcePanel, vertical, false);
    }

    @Override
    protected void addFields(MigPanel panel) {
        super.addFields(panel);
        // When the online portal is not allowed, the alignment, points mode, instruction text and
        // multi-selection field type rows are added as well.
        final boolean useSmallPoints = !Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL);
        if (useSmallPoints) {
            GuiFactory.addRow(panel, Messages.getString("klauscatalogeditor.ch.choosealignment"));
            panel.add(alignmentBox, new CC().alignY("center").growX());
        }
        GuiFactory.addRow(panel, Messages.getString("klauscatalogeditor.pointsinterval"));
        panel.add(pointsIntervalBox, new CC().alignY("center").growX());

        if (useSmallPoints) {
            GuiFactory.addRow(panel, PaperQuestionnaireSettings.freetextPointsModeSetting.getLabel());
            panel.add(gridAlignmentBox, new CC().alignY("center").growX().split(2));
            panel.add(GuiFactory.createInfoButton(PaperQuestionnaireSettings.freetextPointsModeSetting.getLabel(),
                    PaperQuestionnaireSettings.freetextPointsModeSetting.getHelpText()));

            GuiFactory.addRow(panel, PaperQuestionnaireSettings.freetextMarksInstructionTextSetting.getLabel());
            panel.add(titleField, new CC().alignY("center").growX().split(2));
            panel.add(GuiFactory.createInfoButton(PaperQuestionnaireSettings.freetextMarksInstructionTextSetting.getLabel(),
                    PaperQuestionnaireSettings.freetextMarksInstructionTextSetting.getHelpText()));

        }

        GuiFactory.addRow(panel, Messages.getString("klausoptionsdialog.bt.scoring.scheme.single"));
        panel.add(singleScoringBox, new CC().split(3).growX().minWidth("10"));
        panel.add(singleScoringButton);
        panel.add(GuiFactory.createHelpButton("klausoptionsdialog.title.help.scoring.scheme.single", false));

        GuiFactory.addRow(panel, Messages.getString("klauscatalogeditor.la.fieldtype.singlesel"));
        panel.add(singleSelTypeBox, new CC().growX());

        GuiFactory.addRow(panel, Messages.getString("klausoptionsdialog.bt.scoring.scheme.multi"));
        panel.add(multiScoringBox, new CC().split(3).growX().minWidth("10"));
        panel.add(multiScoringButton);
        panel.add(GuiFactory.createHelpButton("klausoptionsdialog.title.help.scoring.scheme.multi", true));

        GuiFactory.addRow(panel, Messages.getString("klausoptionsdialog.bt.scoring.scheme.kprim"));
        panel.add(kprimScoringBox, new CC().alignY("center").growX().minWidth("10"));
        if (useSmallPoints) {
            GuiFactory.addRow(panel, Messages.getString("klauscatalogeditor.la.fieldtype.multisel"));
            panel.add(multiSelTypeBox, new CC().growX());
        }

        GuiFactory.addRow(panel, Messages.getString("klauscatalogeditor.neutralanswers.allowed"));
        panel.add(neutralAnswersCheck, new CC().split(2));
        panel.add(GuiFactory.createInfoButton(Messages.getString("klauscatalogeditor.neutralanswers.allowed"), Messages.getString("klauscatalogeditor.neutralanswers.he.text")));

        GuiFactory.addRow(panel, Messages.getString("klauscatalogeditor.la.always.show.first.exampart"));
        panel.add(alwaysShowFirstPartCheck, new CC().split(2));
        panel.add(GuiFactory.createInfoButton(Messages.getString("klauscatalogeditor.help.ti.always.show.first.exampart"), Messages.getString("klauscatalogeditor.help.always.show.first.exampart")));

        addHintLabel(panel);
    }
    // endregion Felder/Modifizierer

    public void setEditMode(boolean editable) {
        // der übergebene Wert wird durch den Anwendungszustand ersetzt
        super.setReadOnly(!Initializer.isRestricted());
        updateEnabledState();
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        updateEnabledState();
    }

    /**
     * A printed exam locks these controls regardless of readOnly, and restricted mode also locks
     * the single-selection type. The scoring and interval boxes are not changed here.
     */
    private void updateEnabledState() {
        boolean enabled = !KlausApplication.getExamModel().isPrinted();
        alignmentBox.setEnabled(enabled);
        singleSelTypeBox.setEnabled(enabled && !Initializer.isRestricted());
        multiSelTypeBox.setEnabled(enabled);
        gridAlignmentBox.setEnabled(enabled);
        titleField.setEditable(enabled);
        nameField.setEditable(enabled);
        fillButton.setEnabled(enabled);
    }

    /**
     * Also pauses the points-interval listener, so selections made in code, as in loadCatalog, do
     * not reach it.
     */
    @Override
    public void disableChanges() {
        super.disableChanges();
        pointsIntervalListener.disableListener();
    }

    @Override
    public void enableChanges() {
        super.enableChanges();
        pointsIntervalListener.enableListener();
    }

    /**
     * Casts to Survey, so any other item type throws ClassCastException.
     */
    @Override
    public void saveItem(Item item) {
        storeCatalog((Survey) item);
    }

    @Override
    public void loadItem(Item item) {
        loadCatalog((Survey) item);
    }
}
