package SourceFile;

import java.util.logging.Logger;

/**
 * Displays a tree of questions and their detail questions.
 */
public class DetailView extends AbstractQuestionController {

    private static final Logger logger = Logger.getLogger(DetailView.class.getName());

    /**
     * The detail view keeps the question controller behaviour and only swaps in a filter panel as
     * its tree.
     */
    public DetailView(QuestionCatalogPanel catalogView) {
        super(catalogView);
        treePanel = new QuestionFilterPanel(this, catalogView);
    }

    /**
     * @return the card name as String.
     */
    @Override
    public String getCardName() {
        return DetailView.class.getName();
    }

    /**
     * @return "Detail"
     */
    @Override
    public String getTitle() {
        return "Detail";
    }

    /**
     * @return PageBreakScope.DETAIL_RESULT
     */
    @Override
    protected PageBreakScope getPageBreakScope() {
        return PageBreakScope.DETAIL_RESULT;
    }

    @Override
    public int getItemType() {
        // Item type code of this view; the views use distinct powers of two such as 8, 32, 64, 256
        // and 1024.
        return 256;
    }

}
