package SourceFile;

import javax.swing.tree.DefaultTreeModel;

/**
 *
 * Baummodell, das zu jedem Element die Fragenummer aus der Struktursicht anzeigt.
 *
 */
public class TitleTreeModel extends QuestionTree{

    /**
     * Titles come from the structure perspective's question numbers.
     */
    public TitleTreeModel(DefaultTreeModel model) {
        super(model);
    }

    /**
     * Liefert die Fragenummer, die fuer dieses Element im Baum angezeigt werden soll.
     *
     * @param element das relevante Element
     * @return die Fragenummer aus der Struktursicht
     */
    @Override
    protected String getPrefix(Item<?> element) {
        // The numbering is owned by ExamStructurePerspective; this model does not compute it.
        return ExamStructurePerspective.getQuestionNumber(element);
    }

    /**
     * Liefert an, ob dieses Baummodell Fragentitel anzeigen kann.
     *
     * @return <code>true</code>
     */
    @Override
    protected boolean isPrefixEnabled() {
        return true;
    }
}
