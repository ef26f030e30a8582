/*
 * Describes a placeholder question for the online catalog by adding a "Format:" line to the base
 * description, and uses the wildcard icon and label. buildInfo routes through describeFormat, and
 * getDefaultItem returns null through newElement.
 */
package SourceFile;

import javax.swing.ImageIcon;

/**
 * Read-only description of a placeholder question for the online catalog, with the column format
 * its answers take in the raw data.
 */
public class FormatInfoPanel extends OnlineCatalogEditor
{

    public FormatInfoPanel(boolean creating)
    {
        super(creating);
    }

    @Override
    protected ImageIcon getIcon()
    {
        return QuestionType2.WILDCARD.getIcon();
    }

    @Override
    public String getTypeName()
    {
        return QuestionType2.WILDCARD.getLabel();
    }

    /**
     * Adds the format line after the base description, with a break only when that is non-empty.
     */
    protected StringBuilder describeFormat(QuestionTextElement element)
    {
        // Goes to super.buildInfo rather than buildInfo, because the override below calls this
        // method and would otherwise loop forever.
        StringBuilder builder = super.buildInfo(element);
        if (element.getLayout() != null)
        {
            // An empty base description gets the format line without a leading break.
            if (builder.length() > 0)
            {
                builder.append("<br/>");
            }
            appendText(builder, "Format: " + element.getLayout());
        }
        return builder;
    }

    /**
     * Always returns null, so getDefaultItem yields no default item.
     */
    public QuestionTextElement newElement()
    {
        return null;
    }

    @Override
    protected StringBuilder buildInfo(AbstractQuestion question)
    {
        // Only QuestionTextElement questions are accepted; any other type fails on the cast.
        return describeFormat((QuestionTextElement) question);
    }

    @Override
    public Item getDefaultItem()
    {
        return newElement();
    }
}
