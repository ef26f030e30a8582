package SourceFile;

import java.util.logging.Logger;

/**
 * Displays a hierarchy of questions and their corresponding conditions.
 */
public class FilterView extends ElementController<QuestionCatalogPanel> {

    private static final Logger logger = Logger.getLogger(FilterView.class.getName());

    /**
     * Uses a condition filter panel as the tree, so the view shows questions together with their
     * conditions.
     */
    public FilterView(QuestionCatalogPanel catalogPanel) {
        super(catalogPanel);
        treePanel = new ConditionFilterPanel(this, catalogPanel);
    }

    /**
     * @return the card name as String.
     */
    @Override
    public String getCardName() {
        return FilterView.class.getName();
    }

    /**
     * @return "Filtersicht"
     */
    @Override
    public String getTitle() {
        return "Filtersicht";
    }

    /**
     * @return "filter_view"
     */
    @Override
    public String getIconName() {
        return "filter_view";
    }

    /**
     * Creates the editor for the given item type.
     *
     * @param <S> the type in the editor
     * @param <T> the item type
     * @param type the item type value
     * @param isFinal passed on to the editor
     * @return the editor
     */
    @Override
    <S extends Item<S>, T extends Class<S>> AbstractBlockEditor<?> createEditor(T type, boolean isFinal) {
        // Editors in this view are created without a submit step, unlike the translation and
        // indicator views.
        return AbstractBlockEditor.createNoSubmitEditorSimple2(type, isFinal);
    }

    @Override
    public void setEditable(Item<?> item, boolean flag) {
    }

    @Override
    public int getItemType() {
        // Item type code of this view, distinct from the other views' codes.
        return 32;
    }

    /**
     * Releases the editor, reloads the catalogs and scrolls to the top of the questions list.
     */
    @Override
    public void reset() {
        // Unlike the codeplan view, this reloads catalogs from the owner panel instead of
        // refreshing, and does not re-enable the panel.
        releaseEditor();
        treePanel.setCatalogs(owner.getCatalogs());
        scrollToTop();
    }

    @Override
    public void setCurrentItem(Item<?> item, Item<?> itemIgnored) {
    }
}
