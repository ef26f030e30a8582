/*
 * Settings panel that lists parameter groups in a table and edits the selected parameter in an
 * editor, writing values into an evaluation. Two ContextResolver instances supply the evaluations.
 * The left one is used for writing, skipping and the shared-scope check. The right one is used for
 * loading the editor, translating and counting languages. Both are resolved again on each use. The
 * table model, editor, action list and id are built on first request and then cached. Callers run
 * init to build the view and load rows, then initEditor to load values and select a row; edits
 * come back through applyParamValue.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.awt.Color;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

public class ParamSettingsView extends BasePanel {
    protected ParamEditorPanel paramModel;
    protected DbParamsTableModel tableModel;
    private final Dialog owner;
    private final String title;
    private final String description;
    private final String tooltip;
    private final String hintText;
    private IconButton translateButton;
    /**
     * Parameters in this collection are left out of the translate check and the bulk action.
     */
    private final Collection<Setting2> ignoredParams;
    /**
     * Title, description and tooltip fall back to the first group when no text of their own was
     * given.
     */
    protected ParamGroup2[] specs;
    @NotNull
    final ContextResolver leftContext;
    @NotNull
    final ContextResolver rightContext;
    private String uniqueId;
    /**
     * Shared by all instances and by subclasses, it numbers the ids handed out by
     * getViewClassName.
     */
    private static int instanceCounter;
    private List<DataSection<List<Setting2>>> actionGroups;

    public ParamSettingsView(ParamGroup2 param) {
        this(param, null);
    }

    public ParamSettingsView(ParamGroup2 param, String hintText) {
        // This resolves to the eight-argument constructor, so mode is FULL and both contexts are
        // null, which means they are resolved from the database.
        this(null, null, null, null, null, null, hintText, param);
    }

    public ParamSettingsView(Dialog owner, Evaluation context, String title, String description, Collection<Setting2> ignoredParams, DetailLevel mode, ParamGroup2... specs) {
        // The one context serves as both left and right evaluation; tooltip and hint stay null.
        this(owner, context, context, title, description, null, null, ignoredParams, mode, specs);
    }

    public ParamSettingsView(Dialog owner, Evaluation context, Evaluation rightEvaluation, String title, String description, String tooltip, String hintText, ParamGroup2... specs) {
        this(owner, context, rightEvaluation, title, description, tooltip, hintText, null, DetailLevel.FULL, specs);
    }

    public ParamSettingsView(Dialog owner, Evaluation context, Evaluation rightEvaluation, String title, String description, String tooltip, String hintText, Collection<Setting2> ignoredParams, DetailLevel mode, ParamGroup2... specs) {
        super(mode);
        this.owner = owner;
        this.title = title;
        this.description = description;
        this.tooltip = tooltip;
        this.hintText = hintText;
        // A null collection becomes an empty list so that isSkipped can always call contains.
        this.ignoredParams = Objects.requireNonNullElseGet(ignoredParams, ArrayList::new);
        this.specs = specs;
        leftContext = new ContextResolver(this, context);
        rightContext = new ContextResolver(this, rightEvaluation);
        // With an owning dialog the editor is created at once through getTitle.
        if (owner != null) {
            getTitle();
        }
    }

    public ParamSettingsView(Dialog owner, DetailLevel mode, ParamGroup2... specs) {
        this(owner, null, null, null, null, null, null, null, mode, specs);
    }

    @Override
    protected JComponent createHeader(Color backgroundColor) {
        var sharedAcrossEvals = isSharedAcrossEvaluations();
        // There is no header when the view is not shared and the hint is blank. For example, hint
        // "Note" on a shared view gives "Note<br/>Diese Einstellungen gelten
        // evaluationsübergreifend." in white on steel blue.
        if (!sharedAcrossEvals && Stuff.isEmpty(hintText, true)) {
            return null;
        }
        var whole = new ScrollablePanel(new LC().fillX().insetsAll("0"));
        whole.setBackground(UiConstants.STEEL_BLUE);
        String text = null;
        if (!Stuff.isEmpty(hintText, true)) {
            text = hintText;
        }
        if (sharedAcrossEvals) {
            if (text != null) {
                text += "<br/>Diese Einstellungen gelten evaluationsübergreifend.";
            } else {
                text = "Diese Einstellungen gelten evaluationsübergreifend.";
            }
        }
        if (text != null) {
            JLabel label = GuiFactory.createLabel2(HtmlTags.wrapHtml(text));
            label.setForeground(Color.white);
            whole.add(label, new CC().growX().gapBottom("rel"));
        }
        return whole;
    }

    public boolean isSharedAcrossEvaluations() {
        var context = leftContext.resolve();
        // The view counts as shared when the resolved left context equals its area's unpublished
        // evaluations object.
        return context.equals(context.getArea().getUnpublishedEvaluations());
    }

    @Override
    protected ScrollablePanel createSidePanel() {
        // The translate button is offered only when the feature is allowed and at least one
        // parameter is internationalized, single-valued and not skipped.
        if (!Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            return null;
        }
        boolean found = false;
        for (var spec : specs) {
            for (var param : spec.getParams()) {
                if (param.isInternationalized() && !param.isMultiple() && !isSkipped(param, leftContext.resolve())) {
                    found = true;
                    // This leaves only the inner loop; found stays true, so the remaining groups
                    // cannot change the result.
                    break;
                }
            }
        }
        if (!found) {
            return null;
        }
        translateButton = new IconButton("Übersetzen");
        // With an owner, one dialog is made here and reused on each click. Without one, the shared
        // instance is fetched per click and also run through ActionRunner. In both cases the
        // contexts are resolved at click time.
        if (owner != null) {
            var dialog = new TranslateSettingsDialog(owner);
            translateButton.addActionListener(e -> {
                dialog.setup(specs, this, leftContext.resolve(), rightContext.resolve());
                dialog.setCallback(this::reload);
                dialog.setVisible(true);
            });
        } else {
            translateButton.addActionListener(e -> {
                var dialog = TranslateSettingsDialog.getInstance();
                dialog.setup(specs, this, leftContext.resolve(), rightContext.resolve());
                dialog.setCallback(this::reload);
                dialog.setVisible(true);
                ActionRunner.execute(dialog);
            });
        }
        var buttonPanel = new ScrollablePanel(new LC().insetsAll("0").gridGapX("0"));
        buttonPanel.add(translateButton);
        return buttonPanel;
    }

    protected boolean isSkipped(Setting2 param, Evaluation context) {
        // A parameter is skipped if it is listed in ignoredParams or if its condition matches the
        // given evaluation.
        return ignoredParams.contains(param) || param.matchesCondition(context);
    }

    @Override
    protected void onAttach() {
        // Releases the editor, if one was created, whenever the view is attached.
        if (paramModel != null) {
            paramModel.release();
        }
    }

    @Override
    public AbstractModelEditor<Setting2> getTitle() {
        // The editor is created once; the constructor already calls this when a dialog owns the
        // view.
        if (paramModel == null) {
            paramModel = new ParamEditorPanel();
            // Each edit goes into the parameter that the editor shows.
            paramModel.setChangeCallback(() -> applyParamValue(paramModel.param));
        }
        return paramModel;
    }

    @Override
    public List<ObservableTab<Setting2>> onEnter() {
        return null;
    }

    @Override
    protected List<DataSection<List<Setting2>>> getExtraActions() {
        // The list is built once and stays empty in SIMPLE_ONLY_INSPECTOR mode. Otherwise one
        // ORGANIZE section holds confirmed reset and set-as-default actions, each listing the
        // parameter names, plus the bulk action when there is one.
        if (actionGroups == null) {
            actionGroups = new ArrayList<>();
            if (mode != DetailLevel.SIMPLE_ONLY_INSPECTOR) {
                List actions = new ArrayList<>();
                actions.add(new ConfirmDialog<>(new ResetDefaultsSource<>(this), "Sollen die folgenden Parameter auf ihre Vorgabewerte zurückgesetzt werden?\n", "Bestätigen", item -> ((Setting2) item).getName()));
                actions.add(new ConfirmDialog<>(new SetAsDefaultAction(this), "Sollen die Werte der folgenden Parameter als Vorgabe übernommen werden?\n", "Bestätigen", item -> ((Setting2) item).getName()));
                var bulkAction = createBulkAction();
                if (bulkAction != null) {
                    actions.add(bulkAction);
                }
                actionGroups.add(new SectionGroup<>(ActionType.ORGANIZE, actions));
            }
        }
        return actionGroups;
    }

    /**
     * Subclasses may return null to leave the bulk action out.
     */
    protected DataDialog<List<Setting2>> createBulkAction() {
        return new SpecificationsTab(specs, this::isSkipped);
    }

    public DbParamsTableModel getTableModel() {
        if (tableModel == null) {
            // Created on first use with both resolvers and the number of groups.
            tableModel = new DbParamsTableModel(leftContext, rightContext, specs.length);
        }
        return tableModel;
    }

    public void applyParamValue(Setting2 param) {
        // Binary parameters go through the editor's binary editing. Other parameters take all
        // editor values and store them at index 0 in the left evaluation; a null list leaves the
        // parameter as it was. This relies on paramModel having been created by getTitle.
        if (param.getGroup().getKind() == ParamKind.BINARY) {
            paramModel.editBinary();
        } else {
            var values = paramModel.getAllValues();
            if (values != null) {
                param.setStringValues(leftContext.resolve(), 0, values);
            }
        }
    }

    public void syncParam(@NotNull Setting2 selected) {
        // Loads the selected parameter into the editor together with both resolved evaluations.
        paramModel.load(selected, leftContext.resolve(), rightContext.resolve());
    }

    @Override
    public void refresh() {
        super.refresh();
        // This applies only when a translate button exists, isQuestorPro holds and the application
        // is not available. A right evaluation with one language disables the button and sets the
        // hint tooltip; two or more languages enable it and clear the tooltip.
        if (translateButton != null && Initializer.isQuestorPro() && !Application.isAvailable()) {
            boolean neededAndAvailable = rightContext.resolve().getLanguages().size() > 1;
            translateButton.setEnabled(neededAndAvailable);
            if (neededAndAvailable) {
                translateButton.setToolTipText(null);
            } else {
                translateButton.setToolTipText("Nur bei mehr als einer Projekt-Sprache verfügbar.");
            }
        }
    }

    public void init() {
        // The view is built only once, but the rows are reloaded on every call.
        if (!initialized) {
            initView();
        }
        getHeaderText();
    }

    /** Loads the rows of the table from the groups; the base view calls it before each data change. */
    @Override
    protected void getHeaderText() {
        getTableModel().load(specs, leftContext, rightContext, this);
    }

    public void initEditor() {
        // Reload is enabled before reloading, and the first row is picked only when nothing is
        // selected, so an existing selection is kept.
        setReloadEnabled(true);
        reload();
        if (getSelectedItems().isEmpty()) {
            selectFirstRow();
        }
    }

    /** Same as {@link #init()}: builds the view once and loads the rows. */
    public void initialize() {
        init();
    }

    /** Same as {@link #initEditor()}: loads the stored values and selects a row. */
    public void loadValues() {
        initEditor();
    }

    /** Same as {@link #refresh()}. */
    public void updateLayout() {
        refresh();
    }

    @Override
    public String getFinishError() {
        // Returns the title if there is one, else empty text when there are no groups, else the
        // first group's description.
        if (title != null) {
            return title;
        } else if (specs == null || specs.length == 0) {
            return "";
        } else return specs[0].getDescription();
    }

    public String getDescription() {
        // Uses the same fallback order as getFinishError, but ends at the first group's
        // displayTitle.
        if (description != null) {
            return description;
        } else if (specs == null || specs.length == 0) {
            return "";
        } else return specs[0].displayTitle();
    }

    @Override
    public synchronized String getViewClassName() {
        // The id is fixed on the first call from the class name and the shared counter, so the
        // first id ever taken ends in ".0".
        if (uniqueId == null) {
            uniqueId = getClass().getName() + "." + (instanceCounter++);
        }
        return uniqueId;
    }

    @Override
    public String getTooltip() {
        // Uses the same fallback order again, ending at the first group's getName2.
        if (tooltip != null) {
            return tooltip;
        } else if (specs == null || specs.length == 0) {
            return "";
        } else return specs[0].getName2();
    }

    @Override
    protected String isShowErrorDialog() {
        // The error dialog text comes from the getFinishError fallback order.
        return getFinishError();
    }

    @Override
    public String getAction() {
        // The action text reuses the tooltip fallback order.
        return getTooltip();
    }

    /** The icon of the settings pages; the tabs built on this view name their own. */
    @Override
    public String getIconName() {
        return "specifications";
    }

    @Override
    public String getTitleKey() {
        return "Anpassen";
    }

    public String getHelpTopic() {
        return "specifications";
    }

    public void createTable() {
        // Creates the table model if needed, then fills in its default translations.
        getTableModel().fillDefaultTranslations();
    }

    @Override
    public void setData(@NotNull Object item) {
        applyParamValue((Setting2) item);
    }

    @Override
    public void showItem(Object item) {
        syncParam((Setting2) item);
    }

    @Override
    public AbstractDataTableModel onLeave() {
        // Leaving the view hands back the table model, creating it if it is not there yet.
        return getTableModel();
    }

}
