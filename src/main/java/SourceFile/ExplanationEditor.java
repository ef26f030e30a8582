/*
 * Edits an explanation element: a rich text field with a toolbar holds the main text, a plain text
 * area holds an alternative text, and an optional notes area holds a note. load and save copy
 * these values to and from an ExplanationElement. getFormatHint guards the main text, either
 * against removal in full-width mode or, through checkVariables, against person $$-variables
 * outside repeating blocks. The alternative-text and notes rows are laid out only for existing
 * elements whose features are enabled. The notes area is created inside addFields, so it stays
 * null otherwise and every method that uses it checks it first.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

public class ExplanationEditor extends AbstractBlockEditor
{
    private static final Logger LOGGER=
        Logger.getLogger(ExplanationEditor.class.getName());
    private TextAreaWithToolbar richTextField;
    private TextArea textArea;
    private JScrollPane scrollPane;
    private TextArea notesArea;

    public ExplanationEditor(boolean turnedIntoNewQuestion,
        boolean turnedIntoNewVersion, boolean stayInEditing,
        boolean turnedIntoNewAnswerVersion)
    {
        super(turnedIntoNewQuestion, turnedIntoNewVersion,
            stayInEditing, turnedIntoNewAnswerVersion);
    }

    @Override
    public void createFields()
    {
        super.createFields();
        // The main text is limited to 30000 characters, and createQuestionText is called twice so
        // the toolbar receives two separate help button instances.
        richTextField=new TextAreaWithToolbar(30000, listener, this,
            TextStyle2.getAllStyles(), Messages.getString(
                "abstracteditor.text"), createQuestionText(), //$NON-NLS-1$
            createQuestionText());
        // This area is created for every editor even when its row is not laid out, so load, save
        // and refresh use it unconditionally.
        textArea=GuiFactory.createLimitedTextArea(3, 20, 30000, listener);
        scrollPane=GuiFactory.createScrollPane((Component)textArea);
    }

    @Override
    protected IconButton2 createQuestionText()
    {
        String extraIntroText=null;
        String extraNotesText=null;
        // Only when Feature.PARALLELE_VERANSTALTUNGEN is allowed does the help text gain the
        // variable intro and the HTML list of person keys; otherwise both extras stay null.
        if(Initializer.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN))
        {
            extraIntroText=
                "Die folgenden Spezialvariablen werden, wenn die Erl\u00e4uterung Teil eines wiederholenden Frageblocks ist, durch die jeweils aktuellen Werte ersetzt:";
            extraNotesText=SettingSupport.buildHtml(SettingSupport.personKeysOnly());
        }

        return GuiFactory.createHelpIconButton(formattingHelp,
            GuiFactory.buildHelpText(null, null, Messages.getString(
                "generic.formatting.options"), Messages.getString( //$NON-NLS-1$
                    "generic.in.formatting.options"),
                PdfDocumentUtils.paragraphAndTextFormatting, Messages.getString( //$NON-NLS-1$
                    "generic.in.variables.replacements"),
            extraIntroText, extraNotesText,null, true));
    }

    public void load(ExplanationElement explanation)
    {
        super.setItem(explanation);
        disableChanges();

        richTextField.setText(explanation.getQuestionText());
        textArea.setText(explanation.getAnswerText());
        // notesArea exists only when addFields ran for an existing element with notes enabled.
        if(notesArea!=null)
        {
            notesArea.setText(explanation.getNote());
        }
        enableChanges();
    }

    @Override
    protected void addFields(MigPanel panel)
    {
        super.addFields(panel);
        panel.add(GuiFactory.createLabel3(
            Messages.getString("abstracteditor.text")),
            new CC().alignY("top")); //$NON-NLS-1$
        richTextField.addTo(panel, 300);

        if(!creating && Initializer.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN))
        {
            GuiFactory.addRowWithHelp(panel, "Text ohne Variablen",
                GuiFactory.createHelpTextButton(formattingHelp, GuiFactory.buildSimpleHelpText(
                    "<html>Dieser Text wird immer dann verwendet, wenn die Erl\u00e4uterung Teil eines wiederholenden Frageblocks ist und $$-Variablen enth\u00e4lt, diese aber nicht sinnvoll belegt werden k\u00f6nnen.<br>Dies ist z.B. in aggregierten Auswertungen der Fall oder, wenn der Frageblock im Fragebogen einer Veranstaltung benutzt wird, die keine wiederholenden Fragebl\u00f6cke verwendet.</html>",
                    PdfDocumentUtils.paragraphAndTextFormatting, (String)null)));
            panel.add(scrollPane, GROW_PUSH);
        }

        if(!creating && Initializer.getExtensions().isNotesEnabled())
        {
            panel.add(GuiFactory.createLabel3("Notizen"),
                new CC().alignY("top"));
            // The area is created here rather than in createFields, which is why the rest of the
            // class null-checks it; notes are limited to 4000 characters.
            notesArea=GuiFactory.createLimitedTextArea(3, 20, 4000, listener);
            panel.add(GuiFactory.createScrollPane((Component)notesArea),
                new CC().grow().push().minHeight("50"));
        }
    }

    @Override
    public String getFormatHint()
    {
        // In full-width mode the second flag is true when the editor holds text, so the message
        // appears whenever stored and edited text presence differ, for example when stored text is
        // cleared in the editor.
        if(isFullWidth())
        {
            boolean hasBaseText=
                !Stuff.isBlank(((ExplanationElement)item).getQuestionText());

            boolean newBaseInfoTextMissing=
                !Stuff.isEmpty(richTextField.buildVertical(),
                    true);
            if(newBaseInfoTextMissing!=hasBaseText)
            {
                return "Sie d\u00fcrfen den Text nicht entfernen.";
            }
        }
        else
        {
            String formatHint=checkVariables((ExplanationElement)item,
                richTextField.buildVertical());
            if(formatHint!=null)
            {
                return formatHint;
            }
        }
        return null;
    }

    static String checkVariables(ExplanationElement item, String variable)
    {
        // The check is skipped when the feature is off or the element sits in a repeating block,
        // and a null item counts as outside one. Otherwise the first person key found anywhere in
        // the text yields the error.
        if(!Initializer.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN) ||
            (item!=null && item.isInRepeatingBlock()))
        {
            return null;
        }
        for(String key : SettingSupport.personKeysOnly())
        {
            if(Stuff.contains(variable, key))
            {
                return "$$-Variablen f\u00fcr Personen d\u00fcrfen nur in wiederholenden Fragebl\u00f6cken verwendet werden.";
            }
        }
        return null;
    }

    @Override
    public JComponent getComponent()
    {
        return richTextField.buildHorizontal();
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
        // The new element is built from the current fields in the editor's language, with the
        // false flag and CatalogType.DEFAULT fixed.
        return new ExplanationElement(language,
            richTextField.buildVertical(), textArea.getText(), false,
            CatalogType.DEFAULT);
    }

    @Override
    public void resetFields()
    {
        disableChanges();

        richTextField.setText((String)null);
        textArea.setText(null);
        if(notesArea!=null)
        {
            notesArea.setText(null);
        }
        enableChanges();
    }

    public void save(ExplanationElement explanation)
    {
        explanation.setQuestionText(richTextField.buildVertical());
        explanation.setAnswerText(textArea.getText());
        if(notesArea!=null)
        {
            explanation.setNote(notesArea.getText());
        }

        bindValue(explanation, explanation.getBinding());
    }

    @Override
    public void refresh()
    {
        // Each field's pending text is committed, and the notes area only when it exists.
        richTextField.commit();
        textArea.commitText();
        if(notesArea!=null)
        {
            notesArea.commitText();
        }
    }

    @Override
    public void setReadOnly(boolean readOnly)
    {
        super.setReadOnly(readOnly);
        richTextField.setEditable(readOnly);

        // The alternative text area becomes editable only when both the passed flag and the
        // repeating-block condition hold; outside a repeating block, a tooltip is set on it.
        boolean parallelePersonen=item!=null && ((ExplanationElement)item).isInRepeatingBlock();
        textArea.setEditable(readOnly && parallelePersonen);
        if(parallelePersonen)
        {
            textArea.setToolTipText(null);
        }
        else
        {
            textArea.setToolTipText(
                "Dieser Text kann nur gesetzt werden, wenn der diese Erl\u00e4uterung enthaltende Frageblock als iterierend markiert ist.");
        }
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
