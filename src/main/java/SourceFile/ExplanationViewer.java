/*
 * Shows an explanation element read-only: its text appears in a non-editable text area and its
 * usage info in a label, and no superclass fields are laid out. save and refresh do nothing.
 * newExplanation throws UnsupportedOperationException, so getDefaultItem throws it as well.
 */
package SourceFile;

import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class ExplanationViewer extends AbstractBlockEditor
{
    private static final Logger LOGGER=Logger.getLogger(ExplanationViewer.class.getName());
    private TextArea textArea;
    private JScrollPane scrollPane;
    private JLabel infoLabel;

    public ExplanationViewer(boolean turnedIntoNewQuestion,
            boolean turnedIntoNewVersion, boolean stayInEditing)
    {
        super(turnedIntoNewQuestion, turnedIntoNewVersion, false, stayInEditing);
    }

    @Override
    protected void addFields(MigPanel panel)
    {
        GuiFactory.addRow(panel, "Text");
        panel.add(scrollPane, GROW_PUSH);
        GuiFactory.addRow(panel, "Eigenschaften");
        panel.add(infoLabel);
    }

    @Override
    public void createFields()
    {
        super.createFields();
        // The text area is created with a null listener instead of the editor's own and is made
        // non-editable immediately.
        textArea=GuiFactory.createTextArea(2, 20, null);
        textArea.setEditable(false);
        scrollPane=GuiFactory.createScrollPane((Component)textArea);
        infoLabel=GuiFactory.createLabel3("");
    }

    public void load(ExplanationElement explanation)
    {
        // super.setItem is called directly because setItem(Item) in this class calls load.
        super.setItem(explanation);
        disableChanges();

        textArea.setText(explanation.getQuestionText());
        // Editing is switched off again on every load, whatever setReadOnly set before.
        textArea.setEditable(false);
        infoLabel.setText(explanation.getUsageInfo());

        enableChanges();
    }

    @Override
    public String getFormatHint()
    {
        return null;
    }

    @Override
    public JComponent getComponent()
    {
        return textArea;
    }

    @Override
    protected ImageIcon getIcon()
    {
        return QuestionType2.EXPLANATION.getIcon();
    }

    @Override
    public String getTypeName()
    {
        return QuestionType2.EXPLANATION.getLabel();
    }

    public ExplanationElement newExplanation()
    {
        throw new UnsupportedOperationException("Cannot produce a explanation");
    }


    @Override
    public void resetFields()
    {
        disableChanges();

        textArea.setText(null);
        infoLabel.setText(null);
        enableChanges();
    }

    @Override
    public void setReadOnly(boolean readOnly)
    {
        super.setReadOnly(readOnly);
        textArea.setEditable(readOnly);
    }

    public void save(ExplanationElement explanation)
    {
    }

    @Override
    public void refresh()
    {
    }

    @Override
    public void showItem(Item item)
    {
        save((ExplanationElement)item);
    }

    @Override
    public void setItem(Item item)
    {
        load((ExplanationElement)item);
    }

    @Override
    public Item getDefaultItem()
    {
        return newExplanation();
    }
}
