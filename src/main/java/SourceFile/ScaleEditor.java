package SourceFile;

import de.talvano.common.Stuff;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Edits the scale of one answer range: its label, the number of steps, the start and end labels,
 * the refuse answer, the optimum and the answer text of each step. {@link DoubleScaleDialog} shows
 * one editor for the range and, with double scales, one for its secondary scale.
 */
public class ScaleEditor {

    /** The scale answers run from SCALE_0 to SCALE_11. */
    private static final int MAX_STEPS = 12;

    /** Whether only the texts may be corrected; the structure of the range stays as it is. */
    private final boolean readOnly;
    private final boolean secondary;
    private final AnswerRangeType rangeType;

    private final MigPanel panel;
    private final GenericTextField scaleLabelField;
    private final NumberField stepsField;
    private final GenericTextField startLabelField;
    private final GenericTextField endLabelField;
    private final GenericTextField refuseField;
    private final JComboBox<AnswerRangeOptimum> optimumBox;
    private final TablePanel textsPanel;

    /** the editor of the other scale of a double scale, may be null */
    private ScaleEditor partner;
    private Survey catalog;
    /** refuse widths on paper and online, kept from the loaded range */
    private int first;
    private int last;
    private String error;

    /**
     * @param readOnly   whether only the texts may be corrected
     * @param secondary  whether this editor holds the second scale of a double scale
     * @param directMode whether the dialog builds a new range from the fields instead of changing
     *                   one; both are done through the same fields, see {@link #buildAnswerRange}
     *                   and {@link #applyTo}
     * @param rangeType  the type of the ranges edited
     */
    public ScaleEditor(boolean readOnly, boolean secondary, boolean directMode, AnswerRangeType rangeType) {
        this.readOnly = readOnly;
        this.secondary = secondary;
        this.rangeType = rangeType;

        scaleLabelField = GuiFactory.createSizedField(40);
        stepsField = GuiFactory.createIntegerField(2, this::onStepsChanged);
        startLabelField = GuiFactory.createSizedField(40);
        endLabelField = GuiFactory.createSizedField(40);
        refuseField = GuiFactory.createSizedField(40);
        optimumBox = new JComboBox<>(AnswerRangeOptimum.values());
        textsPanel = new TablePanel(new DAnswerRangeTableModel(null, rangeType));

        panel = new MigPanel(new LC().fillX().wrapAfter(2));
        panel.setBorder(GuiFactory.createTitledBorder(secondary ? "Zweite Skala" : rangeType.getRangeLabel()));
        panel.add(GuiFactory.createFieldLabel("Bezeichnung"));
        panel.add(scaleLabelField, new CC().growX());
        panel.add(GuiFactory.createFieldLabel("Anzahl Stufen"));
        panel.add(stepsField);
        // A range keeps start and end labels only when its type is scaled (AnswerRange2.setMin/setMax).
        if (rangeType.isScaled()) {
            panel.add(GuiFactory.createFieldLabel("Beschriftung Anfang"));
            panel.add(startLabelField, new CC().growX());
            panel.add(GuiFactory.createFieldLabel("Beschriftung Ende"));
            panel.add(endLabelField, new CC().growX());
        }
        if (rangeType.allowsRefusal()) {
            panel.add(GuiFactory.createFieldLabel("Verweigerung"));
            panel.add(refuseField, new CC().growX());
        }
        panel.add(GuiFactory.createFieldLabel("Optimum"));
        panel.add(optimumBox);
        panel.add(GuiFactory.createFieldLabel(rangeType.getPluralName()), new CC().spanX().wrap());
        panel.add(textsPanel.getComponent(), new CC().spanX().grow());

        applyEditable(true);
    }

    /**
     * The other scale of a double scale; a new second scale starts with its number of steps.
     */
    public void setParentEditor(ScaleEditor partner) {
        this.partner = partner;
    }

    public JComponent getPanel() {
        return panel;
    }

    /**
     * The field that gets the focus first.
     */
    public JComponent getComponent() {
        return scaleLabelField;
    }

    /**
     * Called with true to make the fields editable, with false to lock them; DoubleScaleDialog
     * passes the state of its double-scale box. The structure of a range whose texts are only
     * corrected stays locked.
     */
    public void setReadOnly(boolean editable) {
        applyEditable(editable);
    }

    private void applyEditable(boolean editable) {
        scaleLabelField.setEditable(editable);
        startLabelField.setEditable(editable);
        endLabelField.setEditable(editable);
        refuseField.setEditable(editable);
        textsPanel.setEnabled(editable);
        stepsField.setEditable(editable && !readOnly);
        optimumBox.setEnabled(editable && !readOnly);
    }

    public void onTypeSelected(Survey catalog) {
        this.catalog = catalog;
    }

    /**
     * Empties all fields; a second scale starts with the number of steps of its partner.
     */
    public void resetFields() {
        scaleLabelField.setText("");
        startLabelField.setText("");
        endLabelField.setText("");
        refuseField.setText("");
        optimumBox.setSelectedItem(AnswerRangeOptimum.LEFT);
        first = 0;
        last = 0;
        error = null;
        if (secondary && partner != null && partner.getSteps() > 0) {
            stepsField.setInt(partner.getSteps());
        } else {
            stepsField.setText("");
        }
        textsPanel.selectRow(Math.max(0, Math.min(MAX_STEPS, stepsField.getInt())));
    }

    /**
     * Shows the given range in the fields.
     */
    public void loadRange(DAnswerRange range) {
        catalog = range.getCatalog();
        scaleLabelField.setText(Stuff.nullToEmpty(range.getScaleLabel()));
        stepsField.setInt(range.getSteps());
        startLabelField.setText(Stuff.nullToEmpty(range.getPlainStartLabel(range.getMainLanguage())));
        endLabelField.setText(Stuff.nullToEmpty(range.getPlainEndLabel(range.getMainLanguage())));
        refuseField.setText(Stuff.nullToEmpty(range.getRefuse()));
        optimumBox.setSelectedItem(range.getOptimum());
        first = range.getFirst();
        last = range.getLast();
        error = null;
        textsPanel.setData(range);
    }

    /**
     * Ends the edit in the texts table and checks the input; the result is given by
     * {@link #getErrorMessage()}.
     */
    public void checkInput() {
        textsPanel.stopEditing();
        error = validate();
    }

    /**
     * Same as {@link #checkInput()}: a former error is replaced by the result of a new check.
     */
    public void clearErrors() {
        checkInput();
    }

    /**
     * Same as {@link #checkInput()}.
     */
    public void commit() {
        checkInput();
    }

    /**
     * @return the error found by the last check, or null if the input is valid
     */
    public String getErrorMessage() {
        return error;
    }

    /**
     * Same as {@link #getErrorMessage()}.
     */
    public String getError() {
        return error;
    }

    private String validate() {
        String prefix = secondary ? "Zweite Skala: " : "";
        int steps = getSteps();
        if (steps < 2 || steps > MAX_STEPS) {
            return prefix + "Die Anzahl der Stufen muss zwischen 2 und " + MAX_STEPS + " liegen.";
        }
        if (Stuff.isEmpty(startLabelField.getText(), true) != Stuff.isEmpty(endLabelField.getText(), true)) {
            return prefix + "Bitte beide Beschriftungen (Anfang und Ende) angeben oder beide leer lassen.";
        }
        return null;
    }

    private int getSteps() {
        return stepsField.getIntOrDefault(0);
    }

    private void onStepsChanged() {
        int steps = getSteps();
        if (steps >= 0 && steps <= MAX_STEPS) {
            textsPanel.removeRow(steps);
        }
    }

    /**
     * The texts of the steps together with the refuse answer, if there is one. Start and end labels
     * turn the steps' texts off (DAnswerRange.hasScaleLabels): a range holds either of them
     * (AnswerRange.getMinMaxTexts), so with labels the steps' table gives no texts.
     */
    private Map<ScaleAnswer, String> collectTexts() {
        Map<ScaleAnswer, String> texts = new HashMap<>();
        if (Stuff.isBlank(startLabelField.getText())) {
            texts.putAll(textsPanel.getValues());
        }
        texts.put(ScaleAnswer.REFUSE, Stuff.emptyToNull(refuseField.getText()));
        return texts;
    }

    /**
     * Builds a new range of the catalog from the fields.
     *
     * @param secondaryRange the second scale of the new range, may be null
     */
    public DAnswerRange buildAnswerRange(DAnswerRange secondaryRange) {
        textsPanel.stopEditing();
        return new DAnswerRange(catalog, rangeType, getSteps(), first, last,
                Stuff.emptyToNull(startLabelField.getText()), Stuff.emptyToNull(endLabelField.getText()),
                scaleLabelField.getText(), (AnswerRangeOptimum) optimumBox.getSelectedItem(), collectTexts(),
                secondaryRange);
    }

    /**
     * Same as {@link #buildAnswerRange(DAnswerRange)}.
     */
    public DAnswerRange buildFrom(DAnswerRange secondaryRange) {
        return buildAnswerRange(secondaryRange);
    }

    /**
     * Writes the fields into the given range; where only the texts are corrected, the number of
     * steps and the optimum stay as they are.
     */
    public void applyTo(DAnswerRange range) {
        textsPanel.stopEditing();
        if (!readOnly) {
            range.setSteps(getSteps());
            range.setKind((AnswerRangeOptimum) optimumBox.getSelectedItem());
        }
        range.setScaleLabel(scaleLabelField.getText());
        range.setStartLabel(Stuff.emptyToNull(startLabelField.getText()));
        range.setEndLabel(Stuff.emptyToNull(endLabelField.getText()));
        range.setTexts(collectTexts());
    }

    /**
     * Same as {@link #applyTo(DAnswerRange)}.
     */
    public void setSelection(DAnswerRange range) {
        applyTo(range);
    }
}
