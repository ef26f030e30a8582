/*
 * Export column for explanation items. It contributes only a codebook entry of type "Erläuterung"
 * under the fixed name fr_0. It writes no syntax, returns null for its name, note and value, and
 * producesColumn reports false, so no data column is built from it.
 */
package SourceFile;

import java.util.List;

/**
* this class implements an empty export column.
* it is used for export items of type explanation.
*/
public class ExplanationItem extends ExportColumn
{
    private final QuestionItem2 item;
    private final boolean labelled;

    protected ExplanationItem(final TextFormatter textFormatter, final QuestionItem2 item, final boolean labelled)
    {
        // Empty prefix and suffix, because no variable name is ever built.
        super(textFormatter, "", "");
        this.item = item;
        this.labelled = labelled;
    }

    @Override
    protected String describeQuestion() {
        // The labelled flag is passed on to translateOrEmpty for the item text.
        return "\nfr_0 -- "
               + translateOrEmpty(item.getText(), labelled)
               + "\nTyp: Erläuterung";
    }

    @Override
    protected void writeSyntaxLine(final LineBuffer buf)
    {

    }

    @Override
    protected void writeSyntaxWithLabels(final LineBuffer buf, final List<String> valueLabels)
    {

    }

    @Override
    public String getVariableName()
    {
        return null;
    }

    @Override
    protected String getNote()
    {
        return null;
    }

    @Override
    public String valueFor(SurveyParticipation sp, DataSourceType type, final ModelHolder subject)
    {
       return null;
    }

    @Override
    protected boolean producesColumn(){return false;}

}
