/*
 * Shows a number question through the base NumberQuestionEditor and adds a non-editable text area
 * listing the blocks that QuestionBlock2.getFilteredBlocks returns for it. createFields must run
 * before addFields and showFilteredBlocks, since both use the scroll pane and text area it
 * creates. loadItem sends every item through showFilteredBlocks.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JScrollPane;

/**
 * Read-only view of a number question that also lists the question blocks filtered by it, the
 * number counterpart of {@link FilteredBlocksEditor}.
 */
public class FilteredBlockEditor extends NumberQuestionEditor {

    private JScrollPane scroll;
    private TextArea textArea;

    public FilteredBlockEditor(boolean isFullAdmin) {
        super(isFullAdmin, false, false);
    }

    @Override
    public void createFields() {
        super.createFields();
        textArea = GuiFactory.createTextArea(3, 20, null);
        textArea.setEditable(false);
        scroll = GuiFactory.createScrollPane(textArea);
    }

    @Override
    protected void addFields(MigPanel fullPanel) {
        super.addFields(fullPanel);
        GuiFactory.addRow(fullPanel, "Gefilterte Fragebl\u00f6cke");
        fullPanel.add(scroll, GROW_X);
    }

    /**
     * Shows the question and the blocks it filters, one per line in their natural order.
     */
    public void showFilteredBlocks(NumberItem numberQuestion) {
        super.setItem((AbstractQuestion) numberQuestion);
        disableChanges();
        // The result is copied into a new list before sorting, so the collection returned by
        // getFilteredBlocks is not reordered.
        ArrayList<QuestionBlock2> blocks = new ArrayList<>(QuestionBlock2.getFilteredBlocks(numberQuestion));
        // Sorting uses the natural order of QuestionBlock2, its compareTo.
        Collections.sort(blocks);
        StringBuilder buffer = new StringBuilder();
        for (QuestionBlock2 b : blocks) {
            buffer.append(b.toString());
            // Every entry ends with a newline, the last one too; with no filtered blocks the text
            // area is emptied.
            buffer.append("\n");
        }
        textArea.setText(buffer.toString());
        enableChanges();
    }

    @Override
    public void setReadOnly(boolean isReadOnly) {
        super.setReadOnly(isReadOnly);
        // The text area stays non-editable whatever read-only state the base applies.
        textArea.setEditable(false);
    }

    @Override
    public void loadItem(Item it) {
        // Only NumberItem works here; any other item type fails on the cast.
        showFilteredBlocks((NumberItem) it);
    }
}
