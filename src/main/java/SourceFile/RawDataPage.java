/*
 * Builds the raw data tab group and keeps the raw data view it creates so that start and
 * refreshRawData can reach it later. buildTabs must run before either of those, since rawDataView
 * is assigned only there.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class RawDataPage extends CachedTabGroup {
    private static final Logger LOG = Logger.getLogger(RawDataPage.class.getName());

    private RawDataView rawDataView;

    @Override
    public String getShortTitle() {
        return getTitle();
    }

    @Override
    protected List<? extends AbstractView[]> buildTabs(ParticipantType pt) {
        List<AbstractView[]> ret = new ArrayList<>();
        // A new view replaces the stored one on every build; it becomes the second or third tab
        // depending on whether a status tab is added.
        rawDataView = createRawDataView();
        ret.add(new AbstractView[] {new RawDataPage2(this)});
        // Anonymous groups get a group status tab, anonymous surveys without groups get none, and
        // all other types get a participant status tab.
        if (pt == ParticipantType.ANONYMOUS_GROUPS) {
            ret.add(new AbstractView[] {new GroupStatusPerspective(this)});
        } else if (pt != ParticipantType.ANONYMOUS_NOGROUPS) {
            ret.add(new AbstractView[] {new ParticipantStatusPerspective(this)});
        }
        ret.add(new AbstractView[] {rawDataView});
        ret.add(asViewArray(new RawDataHelpView()));

        return ret;
    }

    public RawDataView createRawDataView() {
        Evaluation db = Application.getDatabase();

        // Project modes that require assignment use CategoryStatusView instead of the plain
        // RawDataView.
        if (db.getProjectMode().requiresAssignment()) {
            return new CategoryStatusView();
        } else {
            return new RawDataView();
        }
    }

    /**
     * @return the status view of this page, where all ratings of a course can be deleted; null
     *         before the tabs are built
     */
    public RawDataView start() {
        return rawDataView;
    }

    public void refreshRawData() {
        switchView(rawDataView);
    }

    @Override
    public String getDescription() {
        return "Details zu den erfassten Daten";
    }

    @Override
    public String getKey() {
        return "mp_rohdaten";
    }

    @Override
    public String getTitle() {
        return "Rohdaten";
    }
}
