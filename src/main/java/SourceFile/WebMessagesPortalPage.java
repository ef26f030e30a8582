package SourceFile;

import java.awt.event.WindowAdapter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Page for editing portal texts, with one group view per relevant scope that has pages plus an
 * extra panel. Its pre-task loads the data; when it finishes, it attaches a window listener and
 * runs the inherited refresh, because calling refresh directly throws. From then on, each
 * deactivation of the main window queues resetAction, and a failed reset sets resetFailed, stops
 * further automatic resets and shows the warning in every group. reload detaches the listener
 * again.
 */
public class WebMessagesPortalPage extends TabbedView {

    static final Logger LOGGER = Logger.getLogger(WebMessagesPortalPage.class.getName());
    private ArrayList<WebMessagesParamGroupView> groups;
    protected ArrayList<AbstractView> items;
    /**
     * The scope units of the built groups, which form the reset URL; equal units are stored only
     * once.
     */
    Set<Evaluation> keySets;
    /**
     * Set by the reset action and read by the window listener and the group headers.
     */
    boolean resetFailed;
    ResetMessageCacheAction resetAction = new ResetMessageCacheAction(this);
    private WindowAdapter windowListener = new ResetOnDeactivateListener(this);
    private LoadWebMessagesAction loadAction;

    @Override
    protected String isShowErrorDialog() {
        return "Portaltexte anpassen";
    }

    @Override
    public final String getFinishError() {
        return "Portaltexte";
    }

    @Override
    public String getIconName() {
        return "webmessages";
    }

    @Override
    public List<? extends AbstractView> getTabs() {
        // Built once, and only scopes with pages get a group. Example: EVAL with pages and AREA
        // without pages give one group plus the extra panel.
        if (items == null) {
            items = new ArrayList<>();
            groups = new ArrayList<>();
            keySets = new HashSet<>();

            PageScope[] kinds = getRelevantKinds();
            for (PageScope actKind : kinds) {
                List pages = PageMessages.getPagesByScope(actKind);
                if (!pages.isEmpty()) {
                    Evaluation keySet = actKind.getScopeUnit(Application.getProject(), Application.getDatabase());
                    Evaluation right = actKind.getScopeUnitAlias(Application.getProject(), Application.getDatabase());
                    WebMessagesParamGroupView page = new WebMessagesParamGroupView(this, actKind,
                            pages, keySet, right);
                    groups.add(page);
                    keySets.add(keySet);
                }
            }

            items.addAll(groups);
            addExtraItems();
        }
        return items;
    }

    /**
     * Runs after the groups are added, so extra items come last; subclasses can replace it.
     */
    protected void addExtraItems() {
        items.add(new PortalTextsPanel());
    }

    /**
     * The order of the scopes sets the order of the group tabs.
     */
    protected PageScope[] getRelevantKinds() {
        return new PageScope[]{PageScope.EVAL, PageScope.AREA};
    }

    @Override
    public synchronized ActionTask getPreTask() {
        // Synchronized so that only one load action is ever created; its finish listener attaches
        // the window listener before the inherited refresh.
        if (loadAction == null) {
            loadAction = new LoadWebMessagesAction();
            loadAction.setFinishedListener(() -> {
                AppFrame.getFrame().addWindowListener(windowListener);
                super.refresh();
            });
        }
        return loadAction;
    }

    @Override
    public void refresh() {
        // Refreshing happens only through the pre-task's finish listener.
        throw new UnsupportedOperationException();
    }


    public void applyAll() {
        // Does nothing before the tabs have been built.
        if (groups != null)
            for (WebMessagesParamGroupView group : groups) {
                group.updateCorner();
            }
    }

    public void clearAll() {
        if (groups != null)
            for (WebMessagesParamGroupView group : groups) {
                group.createSubViewPanel();
            }
    }

    void setAllVisible(boolean visible) {
        // Expects getTabs to have run, since groups is null until then.
        for (WebMessagesParamGroupView group : groups) {
            group.setFallbackVisible(visible);
        }
    }

    @Override
    public void reload() {
        // Detached so no resets are queued while reloading; the pre-task's finish listener
        // attaches it again.
        AppFrame.getFrame().removeWindowListener(windowListener);
        super.reload();
    }

    @Override
    public String getTitleKey() {
        return "Anpassen";
    }

    @Override
    public String getAction() {
        return isShowErrorDialog();
    }
}
