package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Vector;
import java.util.logging.Logger;

/**
 * Displays a tree of questions and their labels in the language categories.
 */
public class TranslationView extends ElementController<QuestionCatalogPanel> {

    private static final Logger logger = Logger.getLogger(TranslationView.class.getName());

    private FormField[] toolbarItems;
    private LanguageSettingsDialog translationSaver;

    CorrectionTextsAction translationHandler;

    public TranslationView(QuestionCatalogPanel catalogPanel) {
        super(catalogPanel);
        treePanel = new QuestionTreeModel(this, catalogPanel);
        translationSaver = new LanguageSettingsDialog();
        // The correction handler drives both the misspelling button's action and its enabler
        // reason.
        translationHandler = new CorrectionTextsValidator();
    }

    /**
     * @return the card name as String.
     */
    @Override
    public String getCardName() {
        return TranslationView.class.getName();
    }

    /**
     * @return "Übersetzungen"
     */
    @Override
    public String getTitle() {
        return "\u00DCbersetzungen";
    }

    /**
     * @return "translations"
     */
    @Override
    public String getIconName() {
        return "translations";
    }

    /**
     * Resets the base data model and scrolls to the top of the questions list.
     */
    @Override
    public void reset() {
        releaseEditor();
        treePanel.setCatalogs(owner.getCatalogs());
        scrollToTop();
    }

    /**
     * Returns the given item or, if there is none, the first editable catalog without references.
     */
    @Override
    protected Item<?> getInitialItem(Item<?> result) {
        // A given item wins; otherwise the first catalog that is editable and has no references,
        // or null if none qualifies.
        if (result != null) {
            return result;
        }
        result = null;
        for (Survey survey : owner.getCatalogs()) {
            if (!(survey.isEditable()) || !(survey.getReferences().isEmpty())) {
                continue;
            }
            result = survey;
            break;
        }
        return result;
    }

    @Override
    public FormField[] getChangeListeners() {
        // Built once and cached; the preview action depends on the Pro edition at the time of the
        // first call.
        if (toolbarItems == null) {
            IconButton2 btCorrect = new IconButton2("tb_correct_misspelling", Messages.getString("qcstructureview.tt.correcttexts", new Object[0]));
            btCorrect.onClick(new CorrectMisspellingAction(this));
            btCorrect.setEnabler(new CorrectMisspellingReason(this));
            Vector items = new Vector(6);

            items.add(createSettingsButton());
            items.add(FormField.SMALL_GAP);
            items.add(btCorrect);
            items.add(FormField.SMALL_GAP);
            PaperPreviewAction previewAction;
            if (Initializer.isQuestorPro()) {
                previewAction = new RowReader();
            } else {
                previewAction = new PaperPreviewAction();
            }
            items.add(PaperPreviewAction.createButton(owner, Messages.getString("paperview.preview", new Object[0]), previewAction));
            toolbarItems = new FormField[items.size()];
            toolbarItems = (FormField[]) items.toArray(toolbarItems);
        }
        return toolbarItems;
    }

    private IconButton2 createSettingsButton() {
        IconButton2 btCorrect = new IconButton2("tb_setting", "Spracheinstellungen");
        btCorrect.onClick(new LanguageSettingsAction(this));
        btCorrect.setEnabler(new LanguageSettingsReason(this));
        return btCorrect;
    }

    /**
     * Fails with an error dialog when the selection spans more than one catalog.
     */
    public void showLanguageSettings() {
        try {
            Survey survey = getCommonType();
            translationSaver.loadCatalog(survey);
            translationSaver.setVisible(true);

            // The open editor is reloaded so it shows the labels changed in the dialog, then
            // listeners are notified from the catalog root.
            AbstractBlockEditor editor = getCurrentEditor();
            if (editor != null) {

                // refresh current item
                editor.reload();
            }
            CatalogPerspective.notifyChange(survey, survey.getRoot(), false);
        } catch (NonUniformTypeException e) {
            GuiFactory.showErrorDialog("Mehr als ein Katalog selektiert");
        }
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
        // Translation editors are created with ids shown; the two false flags are passed as they
        // stand.
        return AbstractBlockEditor.createEditorWithIds(type, isFinal, false, false);
    }

    @Override
    public void setCurrentItem(Item<?> item, Item<?> itemIgnored) {
    }

    @Override
    public void setEditable(Item<?> item, boolean flag) {
    }

    @Override
    public int getItemType() {
        // Item type code of this view, distinct from the other views' codes.
        return 1024;
    }

}
