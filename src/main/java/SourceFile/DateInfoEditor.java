/*
 * Supplies the date-question icon, label, HTML summary and default item to a catalog editor built
 * on OnlineCatalogEditor, without adding any input fields of its own. buildInfo hands off to
 * describeDate, which appends a format line after any superclass info and then, only when they are
 * set, a minimum-date and a maximum-date line.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.swing.ImageIcon;

public class DateInfoEditor extends OnlineCatalogEditor
{
    private static final Logger LOGGER=Logger.getLogger(DateInfoEditor.class.getName());

    public DateInfoEditor(boolean creating)
    {
        super(creating);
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
        if(builder.length()>0)
        {
            builder.append("<br/>");
        }
        appendText(builder, "Format: "+dateQuestion.getText());
        builder.append("<br/>");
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

    public DateQuestion2 newDate()
    {
        return null;
    }

    @Override
    protected StringBuilder buildInfo(AbstractQuestion question)
    {
        // The cast throws a ClassCastException for any question that is not a DateQuestion2.
        DateQuestion2 dateQuestion=(DateQuestion2)question;
        return describeDate(dateQuestion);
    }

    @Override
    public Item getDefaultItem()
    {
        return newDate();
    }
}
