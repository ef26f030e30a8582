/*
 * Export column for title items. It contributes only a codebook entry of type "Überschrift" under
 * the fixed name fr_0. Both syntax writers do nothing, the name, note and value are all null, and
 * producesColumn reports false, so the heading never becomes a data column.
 */
package SourceFile;

import java.util.List;

/**
 * this class implements a title export column.
 * it is used for export items of type "title".
 */
public class HeadingItem extends ExportColumn {
    private final QuestionItem2 item;
    private final boolean labelled;

    /**
     * Defaults labelled to true for the item text in the description.
     */
    protected HeadingItem(final TextFormatter formatter, final QuestionItem2 item) {
        this(formatter, item, true);
    }

    protected HeadingItem(final TextFormatter formatter, final QuestionItem2 item, final boolean labelled) {
        super(formatter, "", "");
        this.item = item;
        this.labelled = labelled;
    }

    @Override
    protected String describeQuestion() {
        // The labelled flag is passed on to translateOrEmpty for the heading text.
        return "\nfr_0 -- " + translateOrEmpty(item.getText(), labelled) + "\nTyp: Überschrift";
    }

    @Override
    protected void writeSyntaxLine(final LineBuffer buf) {

    }

    @Override
    protected void writeSyntaxWithLabels(final LineBuffer buf, final List<String> valueLabels) {

    }

    @Override
    public String getVariableName() {
        return null;
    }

    @Override
    protected String getNote() {
        return null;
    }

    @Override
    public String valueFor(final SurveyParticipation sp, final DataSourceType type, final ModelHolder subject) {
        return null;
    }

    @Override
    protected boolean producesColumn() {
        return false;
    }
}
