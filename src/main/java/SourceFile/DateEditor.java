/*
 * Edits a date question by adding a comment text area below the inherited number-editor fields,
 * loading it from a DateQuestion2 and saving it back, and building an HTML summary of the format
 * and any date bounds. The generic entry points (setItem, onItemChanged, saveItem, buildInfo) cast
 * to DateQuestion2 and hand off to load, save and describeDate, so any other question type fails
 * with a ClassCastException. load and save call the superclass versions explicitly, because the
 * overridden ones would route straight back into them.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

public class DateEditor extends QuestionNumberEditor
{
    private static final Logger LOGGER=Logger.getLogger(DateEditor.class.getName());
    private TextArea textField;
    private JScrollPane scrollPane;

    public DateEditor(boolean turnedIntoNewQuestion, boolean turnedIntoNewVersion)
    {
        super(turnedIntoNewQuestion, turnedIntoNewVersion, false);
    }

    @Override
    public void createFields()
    {
        super.createFields();
        // Five rows by thirty columns, built with the editor's shared listener just like the
        // inherited fields.
        textField=GuiFactory.createTextArea(5, 30, listener);

        scrollPane=GuiFactory.createScrollPane((Component)textField);
    }

    @Override
    protected void addFields(MigPanel panel)
    {
        super.addFields(panel);

        FilterQuestion.addFilterInformationLabelToPanel2(panel,
                QuestionType2.DATE);

        panel.add(scrollPane, GROW_X);
    }

    public void load(DateQuestion2 date)
    {
        // This must be super.setItem, because this class's setItem(AbstractQuestion) calls load
        // and an unqualified call would recurse without end.
        super.setItem(date);
        disableChanges();

        textField.setText(date.getComment());
        enableChanges();
    }

    @Override
    public void resetFields()
    {
        super.resetFields();

        disableChanges();
        textField.setText(null);
        enableChanges();
    }

    public void save(DateQuestion2 date)
    {
        // super.onItemChanged is required for the same reason: the override below calls save, so
        // an unqualified call would loop.
        super.onItemChanged(date);
        // The comment is normalized through Stuff.emptyToNull before storing; the boolean flag is
        // passed unchanged to that call.
        date.setComment(Stuff.emptyToNull(textField.getText(), true));

        bindValue(date, date.getBoundValue());
    }

    @Override
    protected ImageIcon getIcon()
    {
        return QuestionType2.DATE.getIcon();
    }

    @Override
    public String getTypeName()
    {
        return QuestionType2.DATE.getLabel();
    }

    protected StringBuilder describeDate(DateQuestion2 dateQuestion)
    {
        StringBuilder builder=super.buildInfo(dateQuestion);
        // The separator follows only non-empty superclass info, so a question without base info
        // starts directly with the format line, and each later line ends with its own break.
        if(builder.length()>0)
        {
            builder.append("<br/>");
        }
        appendText(builder, "Format: "+dateQuestion.getText());
        builder.append("<br/>");
        // Bounds are optional; for example, with only a from-date set, the summary has the format
        // line and the minimum-date line but no maximum-date line.
        if(dateQuestion.getFromDate()!=null)
        {
            appendText(builder,
                    "Mindestdatum: "+dateQuestion.getFromDate());
            builder.append("<br/>");
        }
        if(dateQuestion.getToDate()!=null)
        {
            appendText(builder,
                    "H\u00f6chstdatum: "+dateQuestion.getToDate());
            builder.append("<br/>");
        }
        return builder;
    }

    @Override
    public void setReadOnly(boolean readOnly)
    {
        super.setReadOnly(readOnly);
    }

    public DateQuestion2 newDate()
    {
        return null;
    }

    @Override
    public void refresh()
    {
        super.refresh();
        // Pending text in the comment area is committed only after the inherited fields have been
        // refreshed.
        textField.commitText();
    }

    @Override
    public void onItemChanged(AbstractQuestion question)
    {
        DateQuestion2 date=(DateQuestion2)question;
        save(date);
    }

    @Override
    public void setItem(AbstractQuestion question)
    {
        DateQuestion2 date=(DateQuestion2)question;
        load(date);
    }

    @Override
    protected StringBuilder buildInfo(AbstractQuestion question)
    {
        DateQuestion2 dateQuestion=(DateQuestion2)question;
        return describeDate(dateQuestion);
    }

    @Override
    public void saveItem(Item item)
    {
        save((DateQuestion2)item);
    }

    @Override
    public void setItem(Item item)
    {
        load((DateQuestion2)item);
    }

    @Override
    public Item getDefaultItem()
    {
        return newDate();
    }
}
