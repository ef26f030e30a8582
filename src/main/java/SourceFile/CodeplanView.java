/*
 * Shows the codeplan view of the question catalog and builds its toolbar. The tree comes from a
 * TreePanel, and each toolbar button pairs a click handler with an enabler rule. Each rule returns
 * a reason text, or null to enable the button. Most rules and handlers read the first entry of
 * treeHandler.getQuestions(); the auto-assign button reads treeHandler.getCatalogs() instead.
 * Dialogs run through ActionRunner.execute. The toolbar array is built once on the first
 * getChangeListeners call and then cached, while the selection hooks in this view always return
 * empty vectors.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Displays a hierarchy of questions and their codeplan values.
 */
public class CodeplanView extends ElementController<QuestionCatalogPanel> {

    private static final Logger logger = Logger.getLogger(CodeplanView.class.getName());
    /**
     * Built in the constructor from the same catalog panel. It is the content provider, and it
     * supplies the questions and catalogs that every button handler and enabler rule reads.
     */
    private TreePanel treeHandler;
    /**
     * Stays null until the first getChangeListeners call fills it; later calls return this same
     * array.
     */
    private FormField[] toolbarItems;

    /**
     * Creates an empty vector list and returns it.
     *
     * @param isSelectedPath ignored
     * @return the vector
     */
    protected Vector<? extends Item<?>> createElementList(boolean isSelectedPath) {
        // Ignores the flag and always returns a new empty vector; collectSelectedItems returns
        // this result, so it never yields any items in this view.
        return new Vector<>();
    }

    /**
     * Creates an empty vector of ItemPaths and returns it.
     *
     * @return the vector
     */
    protected Vector<ItemPath> createDefaultElements() {
        // Always a new empty vector; getTreeSelection returns this, so the tree selection seen
        // through that method is empty here.
        return new Vector<>();
    }

    public CodeplanView(QuestionCatalogPanel catalogPanel) {
        super(catalogPanel);
        // The tree is given both the catalog panel and this controller, and getContentProvider
        // hands it out unchanged.
        treeHandler = new TreePanel(catalogPanel, this);
    }

    @Override
    public AbstractCatalogView getContentProvider() {
        return treeHandler;
    }

    /**
     * Intentionally empty: this view does not act on a current item.
     */
    @Override
    public void setCurrentItem(Item<?> item, Item<?> itemIgnored) {
    }

    /**
     * Intentionally empty: this view ignores editability changes.
     */
    @Override
    public void setEditable(Item<?> item, boolean flag) {
    }

    @Override
    public int getItemType() {
        return 64;
    }

    /**
     * @return the card name as String.
     */
    @Override
    public String getCardName() {
        return CodeplanView.class.getName();
    }

    /**
     * @return "Codeplansicht"
     */
    @Override
    public String getTitle() {
        return "Codeplansicht";
    }

    /**
     * @return "code_sheet_view"
     */
    @Override
    public String getIconName() {
        return "code_sheet_view";
    }

    /**
     * Releases the editor, refreshes the tree, scrolls to the top of the questions list and enables the panel.
     */
    @Override
    public void reset() {
        // Unlike the filter, indicator and translation views, this refreshes its own TreePanel
        // instead of passing the owner's catalogs to a tree. It also re-enables the panel as the
        // last step.
        releaseEditor();
        treeHandler.refresh();
        scrollToTop();
        enable();
    }

    /**
     * Creates and returns the toolbar items for this view. Is called only once to create the
     * items.
     *
     * @return the toolbar items
     */
    @Override
    public FormField[] getChangeListeners() {
        // Lazy creation means the buttons and their enabler rules are made only once, so each
        // dialog held by a button survives across calls.
        if (toolbarItems == null) {
            List list = new ArrayList();
            list.add(createSettingsButton());
            // The edition check adds two buttons and the feature check adds one. With neither, the
            // list is settings, battery, gap, auto-assign, gap, PDF (six entries); with both it
            // has nine.
            if (Initializer.isQuestorPro()) {
                list.add(createOutputOptionsButton());
                list.add(createMultipleChoiceSettingButton());
            }
            if (Initializer.isFeatureAllowed(Feature.FREETEXT_CATEGORY_QUESTIONS)) {
                list.add(createCategoryButton());
            }
            list.add(createBatteryButton());
            list.add(FormField.SMALL_GAP);
            list.add(createAutoAssignButton());
            list.add(FormField.SMALL_GAP);
            // The button shows the export's own icon, "tb_create_codeplan_sheet".
            list.add(PaperPreviewAction.createButton(owner, Messages.getString("qccodeplanview.createcodeplanpdf.ti", new Object[0]), new CodePlanPdfExport()));
            // The raw list is copied into a typed array, and the order of the add calls becomes
            // the toolbar order.
            toolbarItems = (FormField[]) list.toArray(new FormField[list.size()]);
        }
        return toolbarItems;
    }

    private IconButton2 createBatteryButton() {
        IconButton2 button = new IconButton2("tb_codeplan_battery", "Codeplan f\u00fcr die Unterfragen der Batterie einstellen");
        button.onClick(event -> {
            // When copyValue(true) returns true, the click ends before any dialog opens; every
            // handler in this class starts the same way.
            if (copyValue(true)) {
                return;
            }
            List list = treeHandler.getQuestions();
            // The handler converts the first question and opens the dialog for its battery. It
            // reads the same first question that the rule below checks.
            AbstractQuestion q = (AbstractQuestion) list.get(0);
            MultipleChoiceQuestion sub = q.asMultipleChoice();
            ActionRunner.execute(new SubquestionCodeplanDialog(sub.getBattery()));
        });
        // Reasons come in order: no question selected, then a question that is not multiple choice
        // or not a battery. Null enables the button.
        button.setEnabler((EnablerRule) stf -> {
            List list = treeHandler.getQuestions();
            if (list.isEmpty()) {
                return "Keine Frage gew\u00e4hlt.";
            }
            MultipleChoiceQuestion choice = ((AbstractQuestion) list.get(0)).asMultipleChoice();
            if (choice == null || !choice.isBattery()) {
                return "Nur f\u00fcr Multiple-Choice-Batterien m\u00f6glich";
            }
            return null;
        });
        return button;
    }

    @NotNull
    private IconButton2 createSettingsButton() {
        IconButton2 btSetting = new IconButton2("tb_setting", "Codeplan f\u00fcr die Antworten einstellen");
        btSetting.onClick(event -> {
            if (copyValue(true)) {
                return;
            }
            List list = treeHandler.getQuestions();
            AbstractQuestion q = (AbstractQuestion) list.get(0);
            // The dialog receives the multiple-choice form of the first selected question.
            ActionRunner.execute(new AnswerCodePlanDialog(q.asMultipleChoice()));
        });
        btSetting.setEnabler((EnablerRule) stf -> {
            List list = treeHandler.getQuestions();
            if (list.isEmpty()) {
                return "Keine Frage gew\u00e4hlt.";
            }
            // The linked-catalog test comes before the type test. A question from a linked catalog
            // that is not the link source therefore gets the linked message, even when it is not
            // multiple choice.
            if (((AbstractQuestion) list.get(0)).getCatalog().isLinked() && !((AbstractQuestion) list.get(0)).getCatalog().isLinkSource()) {
                return "Katalog ist aus einem anderen Teilbereich verkn\u00fcpft. Codeplanwerte k\u00f6nnen nur dort ge\u00e4ndert werden";
            }
            if (!((AbstractQuestion) list.get(0)).isMultipleChoice()) {
                return "Nur f\u00fcr Multiple-Choice-Fragen und Multiple-Choice-Batterien m\u00f6glich";
            }
            return null;
        });
        return btSetting;
    }

    @NotNull
    private IconButton2 createMultipleChoiceSettingButton() {
        IconButton2 button = new IconButton2("tb_settings_multiple_choice", "Einstellungen f\u00fcr Multiple-Choice-Fragen mit Mehrfachauswahl");
        button.onClick(event -> {
            if (copyValue(true)) {
                return;
            }
            List list = treeHandler.getQuestions();
            MultipleChoiceQuestion q = ((AbstractQuestion) list.get(0)).asMultipleChoice();
            ActionRunner.execute(new MultipleChoiceSettingsDialog(q));
        });
        button.setEnabler((EnablerRule) stf -> {
            List list = treeHandler.getQuestions();
            if (list.isEmpty()) {
                return "Keine Frage gew\u00e4hlt.";
            }
            AbstractQuestion q = (AbstractQuestion) list.get(0);
            // The question must be multiple choice, not a battery and allow multiple selection.
            // Short-circuiting calls asMultipleChoice only after isMultipleChoice is true.
            if (!q.isMultipleChoice() || q.asMultipleChoice().isBattery() || !q.asMultipleChoice().isMultipleSelection()) {
                return "Nur f\u00fcr Multiple-Choice-Fragen mit Mehrfachauswahl m\u00f6glich";
            }
            return null;
        });
        return button;
    }

    @NotNull
    private IconButton2 createOutputOptionsButton() {
        IconButton2 button = new IconButton2("tb_output_options", "Ausgabeoptionen f\u00fcr Zahlenwertfragen und Platzhalterfragen");
        // One dialog instance per button, reused on every click; setQuestion is called before each
        // execute so it shows the current selection.
        NumericOutputOptionsDialog numericOutputOptionsDialog = new NumericOutputOptionsDialog();
        button.onClick(event -> {
            if (copyValue(true)) {
                return;
            }
            List list = treeHandler.getQuestions();
            // Unlike the other handlers, this one checks for an empty selection itself and then
            // does nothing.
            if (list.isEmpty()) {
                return;
            }
            AbstractQuestion q = (AbstractQuestion) list.get(0);
            AbstractQuestion nq = q.asQuestion();
            numericOutputOptionsDialog.setQuestion(nq);
            ActionRunner.execute(numericOutputOptionsDialog);
        });
        button.setEnabler((EnablerRule) stf -> {
            List list = treeHandler.getQuestions();
            if (list.isEmpty()) {
                return "Keine Frage gew\u00e4hlt.";
            }
            AbstractQuestion q = (AbstractQuestion) list.get(0);
            // Placeholder questions are always accepted. Numeric questions are accepted only when
            // they have label texts, and everything else gets the reason text.
            if (q.isPlaceholder()) {
                return null;
            } else if (q.isNumeric() && q.asNumeric().hasLabelTexts()) {
                return null;
            }
            return "Nur f\u00fcr Zahlenwertfragen mit Format und Platzhalterfragen m\u00f6glich";
        });
        return button;
    }

    @NotNull
    private IconButton2 createCategoryButton() {
        IconButton2 button = new IconButton2("tb_codeplan_category_question", "Codeplan f\u00fcr Kategorien einstellen");
        button.onClick(event -> {
            if (copyValue(true)) {
                return;
            }
            List list = treeHandler.getQuestions();
            AbstractQuestion q = (AbstractQuestion) list.get(0);
            // Multiple choice is tested before free text; a question that is neither opens no
            // dialog.
            if (q.isMultipleChoice()) {
                ActionRunner.execute(new CategoryCodePlanDialog(q.asMultipleChoice()));
            } else if (q.isFreeText()) {
                ActionRunner.execute(new CategoryCodePlanDialog(q.asFreeText()));
            }
        });
        button.setEnabler((EnablerRule) stf -> {
            List list = treeHandler.getQuestions();
            if (list.isEmpty()) {
                return "Keine Frage gew\u00e4hlt.";
            }
            AbstractQuestion q = (AbstractQuestion) list.get(0);
            // A multiple-choice question qualifies with a non-empty category list, a free-text
            // question when hasCategories is true. A multiple-choice question with no categories
            // falls through to the reason.
            if (q.isMultipleChoice()) {
                if (!q.asMultipleChoice().getCategories().isEmpty()) {
                    return null;
                }
            } else if (q.isFreeText()) {
                if (q.asFreeText().hasCategories()) {
                    return null;
                }
            }
            return "Nur f\u00fcr Fragen mit Kategorien m\u00f6glich";
        });
        return button;
    }

    @NotNull
    private IconButton2 createAutoAssignButton() {
        IconButton2 btAutoAssignment = new IconButton2("tb_assign_codeplan_values_automatically", "Codeplanwerte f\u00fcr die Fragen der ausgew\u00e4hlten Kataloge automatisch vergeben");
        // One dialog shared across clicks; the current catalogs are set on it before each run.
        AutoCodeplanDialog dialog = new AutoCodeplanDialog();
        btAutoAssignment.onClick(event -> {
            if (copyValue(true)) {
                return;
            }
            dialog.setCatalogs(treeHandler.getCatalogs());
            ActionRunner.execute(dialog);
        });
        btAutoAssignment.setEnabler(stf -> {
            List<Survey> surveys = treeHandler.getCatalogs();
            // Only a null list is rejected here. For an empty list, anyMatch is false, so the rule
            // returns null.
            if (surveys == null) {
                return "Keine Kataloge ausgew\u00e4hlt.";
            }
            // A single linked catalog that is not the link source is enough to disable the button.
            // For example, three catalogs of which one is linked from elsewhere give the reason.
            if (surveys.stream().anyMatch(survey -> survey.isLinked() && !survey.isLinkSource())) {
                return "Mindestens ein Katalog ist aus einem anderen Teilbereich verkn\u00fcpft. Codeplanwerte k\u00f6nnen nur dort ge\u00e4ndert werden";
            }
            return null;
        });
        return btAutoAssignment;
    }

    @Override
    protected List getTreeSelection() {
        // Answers with the always-empty vector from createDefaultElements.
        return createDefaultElements();
    }

    @Override
    protected List collectSelectedItems(boolean selected) {
        // Passes the flag on, but the result is always empty.
        return createElementList(selected);
    }
}
