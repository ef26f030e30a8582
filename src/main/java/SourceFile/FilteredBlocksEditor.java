/*
 * Shows a date question in the inherited date panel, plus a read-only text area listing the
 * question blocks that this question filters. Loading an item fills the panel through setItem and
 * then writes the sorted blocks one per line. Saving only refreshes the display from the question.
 * New questions can't be created here, so both createBlock and getDefaultItem throw.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

public class FilteredBlocksEditor extends DateQuestionPanel {

    private static final Logger logger = Logger.getLogger(FilteredBlocksEditor.class.getName());

    // Beinhaltet die Pane, welche die Textarea beinhaltet....
    private JScrollPane scroll;
    // Beinhaltet das TextArea-Feld
    private TextArea textArea;

    public FilteredBlocksEditor(boolean isFullAdmin) {
        super(isFullAdmin, false, false);
    }

    @Override
    public void createFields() {
        super.createFields();

        textArea = GuiFactory.createTextArea(3, 20, null);
        // The block list is output only; setReadOnly repeats this so that the panel's read-only
        // toggle never makes the text area editable.
        textArea.setEditable(false);
        // Komponente der GUI
        scroll = GuiFactory.createScrollPane(textArea);
    }

    @Override
    protected ImageIcon getIcon() {
        return QuestionType2.DATE.getIcon();
    }

    @Override
    public String getTypeName() {
        return QuestionType2.DATE.getLabel();
    }

    @Override
    protected void addFields(MigPanel fullPanel) {
        super.addFields(fullPanel);
        GuiFactory.addRow(fullPanel, "Gefilterte Fragebl\u00f6cke");
        fullPanel.add(scroll, GROW_X);
    }

    public void showFilteredBlocks(DateQuestion2 dateQuestion) {
        super.setItem((AbstractQuestion) dateQuestion);
        // Change handling stays off while the inherited fields and the text area are filled, and
        // enableChanges at the end turns it back on.
        disableChanges();

        StringBuffer buffer = new StringBuffer();

        // get and sort affected blocks
        ArrayList<QuestionBlock2> blocks = new ArrayList<>(QuestionBlock2.getFilteredBlocks(dateQuestion));
        Collections.sort(blocks);

        for (QuestionBlock2 b : blocks) {
            buffer.append(b.toString());
            buffer.append("\n");
        }

        textArea.setText(buffer.toString());
        enableChanges();
    }

    @Override
    public DateQuestion2 createBlock() {
        throw new UnsupportedOperationException("I cannot produce a new date question.");
    }

    public void refresh(DateQuestion2 q) {
        super.onItemChanged(q);
    }

    @Override
    public void setReadOnly(boolean isReadOnly) {
        super.setReadOnly(isReadOnly);
        textArea.setEditable(false);
    }

    public void load(AbstractQuestion q) {
        showFilteredBlocks((DateQuestion2) q);
    }

    @Override
    public void saveItem(Item it) {
        // Saving writes nothing back; it only passes the question to onItemChanged to refresh the
        // display.
        refresh((DateQuestion2) it);
    }

    @Override
    public void loadItem(Item it) {
        showFilteredBlocks((DateQuestion2) it);
    }

    @Override
    public Item getDefaultItem() {
        return createBlock();
    }
}
