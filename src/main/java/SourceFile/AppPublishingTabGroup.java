/*
 * Publication perspective whose cached tab list always holds the app control and online view
 * panels. It adds an export panel only for anonymous projects without groups, and a
 * questioned-people page only when the participant type is a known subtype. Each refresh runs the
 * base refresh first and then PublishingSync.sync.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * tabs for controlling the publication of the project in the app
 */
public class AppPublishingTabGroup extends CachedTabGroup {
    private static final Logger LOGGER = Logger.getLogger(AppPublishingTabGroup.class.getName());

    @Override
    public String getShortTitle() {
        return "App";
    }

    @Override
    public String getDescription() {
        return "App-Veröffentlichung steuern";
    }

    @Override
    public String getTitle() {
        return "Veröffentlichung in der App";
    }

    @Override
    public String getKey() {
        return "np_app";
    }

    @Override
    protected List<? extends AbstractView[]> buildTabs(ParticipantType groupType) {
        // Capacity 2 covers the fixed tabs; the list grows when either optional tab is added.
        ArrayList<AbstractView[]> list = new ArrayList<>(2);
        list.add(new AbstractView[] { new ControlAppPanel() });
        list.add(new AbstractView[] { new OnlineViewPanel() });
        if (groupType == ParticipantType.ANONYMOUS_NOGROUPS) {
            list.add(new AbstractView[] { new ExportPanel2() });
        }
        if (groupType.isKnownSubtype()) {
            list.add(new AbstractView[] { new QuestionedPeoplePage() });
        }
        return list;
    }

    @Override
    public void refresh() {
        // The base refresh may rebuild stale tabs before publishing state is synchronized.
        super.refresh();
        PublishingSync.sync();
    }

}
