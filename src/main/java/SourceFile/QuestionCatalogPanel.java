/*
 * Question catalog screen: a split pane with the catalog list on the left and the views of the
 * current catalog on the right. The left side is a CatalogListPanel, which this panel listens to
 * and hands every catalog query and change to. The views that exist depend on the allowed
 * features. Before saving, the active catalogs are copied into savedActive, and setCatalogs later
 * starts from that copy.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class QuestionCatalogPanel
extends SurveyContext {
    private static final Logger log = Logger.getLogger(QuestionCatalogPanel.class.getName());
    private CatalogListPanel controller;
    /**
     * Active catalogs copied in beforeSave; setCatalogs begins from a copy of this list and never
     * changes it.
     */
    private List<Survey> savedActive = new ArrayList<Survey>();
    private TranslationView translationTab;

    @Override
    protected JComponent createContent() {
        // Created first, because the catalog and trash methods of this class all call the
        // controller and fail while it is null.
        this.controller = this.redrawView();
        this.reload3();
        this.controller.addListener(this);
        MigPanel migPanel = new MigPanel(new LC().fill().gridGap("0", "0").insets("10", "5", "5", "5"));
        migPanel.setBackground(Application.getConfig().getBackgroundColor());
        MigPanel migPanel2 = new MigPanel(new LC().fill().gridGap("0", "0").insetsAll("0"));
        migPanel2.setBackground(Application.getConfig().getBackgroundColor());
        MigPanel migPanel3 = new MigPanel(new LC().fill().gridGap("0", "0").insetsAll("0"));
        migPanel3.setBackground(Application.getConfig().getBackgroundColor());
        ChoicePanel choicePanel = new ChoicePanel("Fragenkataloge", this.controller.getComponent(), this.controller.getActions());
        migPanel2.add(choicePanel.getPanel(), new CC().grow().push().minWidth("160"));
        // The view navigation is placed beside the cards only when showsViewButton allows it.
        if (this.showsViewButton()) {
            migPanel3.add(this.navPanel, new CC().alignY("top"));
        }
        migPanel3.add(this.cardPanel, new CC().grow().push());
        JSplitPane jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, migPanel2, migPanel3);
        jSplitPane.setBorder(null);
        // A resize weight of 0.0 gives all extra width to the views on the right, keeping the
        // catalog list at its size.
        jSplitPane.setResizeWeight(0.0);
        migPanel.add(jSplitPane, new CC().grow().push());
        return migPanel;
    }

    protected CatalogListPanel redrawView() {
        return new CatalogListPanel(this, true, false);
    }

    @Override
    protected void initViews() {
        // Views are kept in the order they are added here; feature checks decide which optional
        // views are included, and createOverviewView runs last.
        this.views.add(new StructureView(this));
        if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            this.views.add(new OnlineView(this));
        }
        if (Initializer.isFeatureAllowed(Feature.PAPER_QUESTIONNAIRES)) {
            this.views.add(new PaperView(this));
        }
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            // Kept in a field so createPrintLayout can return it; it stays null when i18n is not
            // allowed.
            this.translationTab = new TranslationView(this);
            this.views.add(this.translationTab);
        }
        this.views.add(new IndicatorView(this));
        this.views.add(new AnswerWeightsView(this));
        if (Initializer.isFeatureAllowed(Feature.FILTER_QUESTIONS)) {
            this.views.add(new FilterView(this));
        }
        this.views.add(new CodeplanView(this));
        this.views.add(new AnswerRangeEditor(this, false));
        this.views.add(new ResultsView(this));
        this.createOverviewView();
    }

    @Override
    protected TranslationView createPrintLayout() {
        return this.translationTab;
    }

    @Override
    public void setViewsActive(boolean flag, boolean flag2) {
        super.setViewsActive(flag, flag2);
        // Also turns the catalog list's actions on or off to match.
        this.controller.updateActions(flag);
    }

    @Override
    public void setCatalogs(List<Survey> list) {
        // Example: with savedActive [A] and list [B], the active list becomes [A, B]; with list
        // [B, C] it stays [A]; with savedActive empty and list [B, C] it becomes [B]. An empty
        // list leaves the active list equal to savedActive.
        ArrayList<Survey> arrayList = new ArrayList<Survey>(this.savedActive);
        this.controller.selectCatalogs(list);
        if (list.size() == 1 || !list.isEmpty() && arrayList.isEmpty()) {
            Survey survey = list.get(0);
            if (!arrayList.contains(survey)) {
                arrayList.add(survey);
            }
        }
        this.applyCatalogs(arrayList);
    }

    @Override
    protected void applyCatalogs(List<Survey> list) {
        this.controller.setActiveCatalogs(list);
    }

    @Override
    public List<Survey> getCatalogs() {
        return this.controller.getSelectedCatalogs();
    }

    @Override
    public List<Survey> getLoadedCatalogs() {
        return this.controller.getCatalogs();
    }

    @Override
    public void addCatalog(Survey survey) {
        this.controller.addCatalog(survey);
    }

    @Override
    protected void mergeCatalogs(ArrayList<Survey> arrayList, ArrayList<Survey> arrayList2) {
        this.controller.replaceCatalogs(arrayList, arrayList2);
    }

    @Override
    protected void onLoaded() {
        // Only runs when an id was requested. The matching loaded catalog becomes the sole active
        // one and the id is cleared, so this happens once; an id with no match is kept for a later
        // load.
        if (this.selectedId == null) {
            return;
        }
        for (Survey survey : this.getLoadedCatalogs()) {
            if (!this.selectedId.equals(survey.getIdentifier())) continue;
            ArrayList<Survey> arrayList = new ArrayList<Survey>(1);
            arrayList.add(survey);
            this.applyCatalogs(arrayList);
            this.selectedId = null;
            break;
        }
    }

    @Override
    protected void beforeSave() {
        // The copy is taken after the base class has done its own pre-save work.
        super.beforeSave();
        this.savedActive.clear();
        log.log(Level.FINE, "Saving active:");
        LogUtil.logList(this.getCatalogs(), log, "activeCats");
        this.savedActive.addAll(this.getCatalogs());
    }

    @Override
    public void enterDetail() {
        // The detailActive guard makes repeated calls no-ops; the trash is opened only after the
        // base class has entered detail mode.
        if (!this.detailActive) {
            super.enterDetail();
            this.controller.openTrash();
        }
    }

    /**
     * Opens the trash of the catalog list, see {@link #enterDetail()}.
     */
    public void enterTrash() {
        enterDetail();
    }

    /**
     * Closes the trash of the catalog list, see {@link #leaveDetail()}.
     */
    public void exitTrash() {
        leaveDetail();
    }

    @Override
    protected void leaveDetail() {
        // Mirrors enterDetail in reverse: the trash is closed before the base class leaves detail
        // mode.
        if (this.detailActive) {
            this.controller.closeTrash();
            super.leaveDetail();
        }
    }

    @Override
    public void loadCatalogs() {
        // mainView can be null here, in which case only the trash is refreshed.
        if (this.mainView != null) {
            this.mainView.onShow();
        }
        this.controller.refreshTrash();
    }

    @Override
    public void persistCatalogs() {
        this.controller.repaintList();
    }

}
