/*
 * Adds one alignment selector to the inherited explanation editor and keeps it in step with the
 * element's image setting. load and resetFields fill the box between disableChanges and
 * enableChanges, so these programmatic values are not treated as user edits. newExplanation and
 * save copy the box value back, and the exam's printed state decides whether the box is enabled.
 */
package SourceFile;

import java.util.logging.Logger;

import net.miginfocom.layout.CC;

public class ExamAlignmentEditor extends ExplanationEditor {

    @SuppressWarnings("unused")
    private static final Logger LOG = Logger.getLogger(ExamAlignmentEditor.class.getName());

    public ExamAlignmentEditor(boolean withAttachmentPanel, boolean withNamePanel, boolean vertical,
                               boolean withButtonVisisble) {
        super(withAttachmentPanel, withNamePanel, vertical, withButtonVisisble);
    }

    // region Felder/Modifizierer
    private DefaultValueComboBox<TextAlignment> alignmentBox;

    @Override
    public void load(ExplanationElement block) {
        super.load(block);
        disableChanges();
        alignmentBox.setValues(block.getDefaultImageSetting(), block.getImageSetting());
        enableChanges();
    }

    @Override
    protected void addFields(MigPanel panel) {
        super.addFields(panel);
        GuiFactory.addRow(panel, Messages.getString("exameditor.choosealignment"));
        panel.add(alignmentBox, new CC().growX().alignY("center"));
    }

    @Override
    public void createFields() {
        super.createFields();
        alignmentBox = GuiFactory.createEnumSelector(listener);

    }

    @Override
    public void resetFields() {
        super.resetFields();
        disableChanges();
        // Only a new element gets a preset: the first catalog's alignment if a catalog exists,
        // otherwise the survey default.
        if (creating) {
            alignmentBox.setValues(SingleCatalogDesigner.getFirstCatalog() != null ? SingleCatalogDesigner.getFirstCatalog().getAlignment() : Survey.getDefaultAlignment(), null);
        }
        enableChanges();
    }

    @Override
    public ExplanationElement newExplanation() {
        ExplanationElement explanation = super.newExplanation();
        explanation.setImageSetting(alignmentBox.calculateWidth());
        return explanation;
    }

    @Override
    public void save(ExplanationElement item) {
        super.save(item);
        item.setImageSetting(alignmentBox.calculateWidth());
        checkVariables(item, item.getQuestionText());
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        updateEnabledState();
    }


    private void updateEnabledState() {
        // readOnly plays no part here; only the exam's printed state decides, so after printing
        // the alignment stays locked.
        final boolean enabled = !KlausApplication.getExamModel().isPrinted();
        alignmentBox.setEnabled(enabled);
    }

    @Override
    public Item getDefaultItem() {
        // The default item is a new explanation built from the current field values, including the
        // alignment.
        return newExplanation();
    }

}
