package SourceFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * An ElementController that is used to edit indicator hierarchies.
 */
public class IndicatorView extends ElementController<QuestionCatalogPanel> {

    private static final Logger logger = Logger.getLogger(IndicatorView.class.getName());
    /**
     * The new indicator dialog is created once with the view and reused; clear() resets it before
     * each use.
     */
    private final NewQuestionDialog<Context2> indicatorTree = new NewQuestionDialog<>(new IndicatorPanel(false, true, true));
    private FormField[] toolbarItems;
    private DeleteIndicatorItem deleteAction = new DeleteIndicatorItem(this);
    private DuplicateIndicatorItem duplicateAction = new DuplicateIndicatorItem(this);
    private CreateIndicatorAction moveAction;

    public IndicatorView(QuestionCatalogPanel catalogPanel) {
        super(catalogPanel);
        treePanel = new IndicatorTreeView(this, catalogPanel, true);
        moveAction = new CreateIndicatorAction(this);
    }

    /**
     * Creates and returns the toolbar items for this view. Is called only once to create the
     * items.
     *
     * @return the toolbar items
     */
    @Override
    public FormField[] getChangeListeners() {
        // Toolbar items are created on the first call only and cached afterwards.
        if (toolbarItems == null) {
            IconButton2 btNewIndicator = new IconButton2(Application.getConfig().getIconName(QuestionType2.INDICATOR), Messages.getString("qcindicatorview.bt.newindicator", new Object[0]));
            btNewIndicator.onClick(event -> {
                if (copyValue(true)) {
                    return;
                }
                if (!hasSelection()) {
                    return;
                }
                indicatorTree.onShow();
                indicatorTree.setQuestion(getSelectedValue());
                indicatorTree.setVisible(true);
            });
            btNewIndicator.setEnabler((EnablerRule) stf -> {
                if (!hasSelection()) {
                    return Messages.getString("toolbaritemenabler.er.noelement", new Object[0]);
                }
                Survey survey = getSelectedValue().getCatalog();
                // A missing catalog is logged and then reported as an empty reason string, which
                // is not null and so still marks the button unavailable.
                if (survey == null) {
                    logger.log(Level.SEVERE, "Question catalog is null.");
                }
                if (survey == null) {
                    return "";
                }
                // New indicators can only be created in a catalog that is not linked in from
                // elsewhere, or is the link source.
                if (survey.isLinked() && !getSelectedValue().getCatalog().isLinkSource()) {
                    return "Der Katalog ist aus einem anderem Teilbereich verkn\u00fcpft.";
                }
                return null;
            });
            // When the dialog finishes, the created item is handed to removeItem.
            indicatorTree.setSubmitListener(() -> removeItem(indicatorTree));
            
            IconButton2 clearButton = new IconButton2("tb_clear", "Indikator l\u00f6schen/Frage aus Indikator entfernen");
            clearButton.onClick(event -> {
                if (copyValue(true)) {
                    return;
                }
                deleteAction.delete(null);
            });
            clearButton.setEnabler((EnablerRule) stf -> {
                return deleteAction.reasonNotApplicable(null);
            });
            IconButton2 duplicateButton = new IconButton2("tb_duplicate_item", "Indikator duplizieren");
            duplicateButton.onClick(event -> {
                if (copyValue(true)) {
                    return;
                }
                duplicateAction.duplicate(null);
            });
            duplicateButton.setEnabler((EnablerRule) stf -> {
                return duplicateAction.reasonNotApplicable(null);
            });
            IconButton2 moveButton = new IconButton2("tb_move_to_indicator", "Fragen zu neuem Indikator hinzuf\u00fcgen");
            moveButton.onClick(event -> {
                if (copyValue(true)) {
                    return;
                }
                moveAction.createIndicator(getSelectedItems());
            });
            moveButton.setEnabler((EnablerRule) stf -> {
                return moveAction.validateSelection(stf);
            });
            toolbarItems = new FormField[] {btNewIndicator, FormField.SMALL_GAP, moveButton, FormField.SMALL_GAP, clearButton, duplicateButton};
        }
        return toolbarItems;
    }

    /**
     * Deletes the indicator at the given path, or removes the question there from its parent
     * indicator.
     *
     * @param result the item path
     */
    void deleteItem(ItemPath result) {
        // Indicators are deleted outright when editable; questions are only removed from the
        // indicator directly above them in the tree.
        Item item = result.getItem();
        TreePath treePath = result.getTreePath();
        Context2 group = item.asIndicator();
        if (group != null) {
            if (!group.isEditable()) {
                return;
            }
            group.detach();
            return;
        }
        AbstractQuestion question = item.asQuestion();
        if (question != null) {
            // The parent comes from the tree path, so the same question under two indicators is
            // removed only from the one selected.
            Context2 parent = getParentGroup(treePath);
            if (parent != null) {
                parent.removeQuestion(question, true, true);
            }
        }
    }

    /**
     * Returns null for a root path or when the parent node does not hold an indicator.
     */
    Context2 getParentGroup(TreePath treePath) {
        TreePath parentPath = treePath.getParentPath();
        if (parentPath == null) {
            return null;
        }
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) parentPath.getLastPathComponent();
        if (parent == null) {
            return null;
        }
        if (parent.getUserObject() instanceof Context2) {
            return (Context2) parent.getUserObject();
        }
        return null;
    }

    /**
     * @return the card name as String.
     */
    @Override
    public String getCardName() {
        return IndicatorView.class.getName();
    }

    /**
     * @return "Indikatorsicht"
     */
    @Override
    public String getTitle() {
        return "Indikatorsicht";
    }

    /**
     * @return "indicator_view"
     */
    @Override
    public String getIconName() {
        return "indicator_view";
    }

    /**
     * Reset the model and scrolls to the top of the element list.
     */
    @Override
    public void reset() {
        releaseEditor();
        treePanel.setCatalogs(owner.getCatalogs());
        scrollToTop();
    }

    /**
     * Adds the indicator of the given item to the catalog of the reference item (by default the
     * parent of the last selected item, or else the selected value) and selects it in the tree.
     *
     * @param item the item holding the indicator
     * @param result the reference item, may be null
     */
    @Override
    public void setCurrentItem(Item<?> item, Item<?> result) {
        Context2 group = item.asIndicator();
        if (group == null) {
            return;
        }
        // Without a reference item, the last selected item is used (a selected catalog has no
        // parent to take the catalog from); with no selection, the selected value.
        if (result == null) {
            List list = getSelectedItems();
            if (!(list.isEmpty())) {
                result = (Item) list.get(list.size() - 1);
            } else {
                result = getSelectedValue();
            }
        }
        // The duplicate goes into the reference item's catalog and is then selected in the tree.
        Survey survey = result.getCatalog();
        survey.addIndicator(group);
        survey.fireChanged();
        getTreeView().select(group, survey, true);
    }

    /**
     * Creates the editor for the given item type; the visible flag is only set for indicators.
     *
     * @param <S> the type in the editor
     * @param <T> the item type
     * @param type the item type value
     * @param isFinal passed on to the editor
     * @return the editor
     */
    @Override
    <S extends Item<S>, T extends Class<S>> AbstractBlockEditor<?> createEditor(T type, boolean isFinal) {
        // Only indicator editors get the visible flag; question editors are created with it off.
        boolean isGroup = false;
        if (type.equals(Context2.class)) {
            isGroup = true;
        }
        AbstractBlockEditor answerText = AbstractBlockEditor.createEditor(type, isFinal, false);
        answerText.setVisibleFlag(isGroup);
        return answerText;
    }

    @Override
    public void setEditable(Item<?> item, boolean flag) {
    }

    /**
     * @return deleteAction, duplicateAction
     */
    @Override
    public List<ValueAccessor<Collection<? extends Item<?>>>> getDataSources() {
        // Delete first, then duplicate.
        List list = new ArrayList(2);
        list.add(deleteAction);
        list.add(duplicateAction);
        return list;
    }

    @Override
    public int getItemType() {
        // Item type code of this view, distinct from the other views' codes.
        return 8;
    }

}
