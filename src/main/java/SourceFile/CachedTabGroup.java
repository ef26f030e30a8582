package SourceFile;

import java.util.List;

/**
 * {@link ViewPerspective} which is partly rebuilt when data changes
 */
public abstract class CachedTabGroup extends ViewPerspective {

    private ParticipantType groupType;
    private SurveyType dataSource;
    private List<? extends AbstractView[]> tabs;
    private Evaluation project;

    /**
     * called to initialize {@link CachedTabGroup#tabs} if no cached version is available
     *
     * @param groupType participant group of current project
     */
    protected abstract List<? extends AbstractView[]> buildTabs(ParticipantType groupType);

    /**
     * initializes the cached tabs, does nothing if already initialized
     */
    final void initCache() {
        // Remembers the project, mode and participant type that the tabs were built for, so
        // isStale can compare against them.
        if (tabs == null) {
            project = Application.getDatabase();
            dataSource = project.getProjectMode();
            groupType = project.getParticipantType();
            tabs = buildTabs(groupType);
        }
    }

    @Override
    public void refresh() {
        initCache();
        // A stale cache is dropped and rebuilt before the parent refresh, so the parent never
        // works with tabs built for another project.
        if (isStale()) {
            clearCache();
            rebuild();
        }
        super.refresh();
    }

    /**
     * checks if {@link #clearCache()} should be called before refresh. Only called to check if buffered {@link #tabs} can be used
     *
     * @return if cache should be rebuilt
     */
    protected boolean isStale() {
        Evaluation current = Application.getDatabase();
        // Participant type and mode are compared by identity, so they are treated as enum-like
        // constants.
        return !current.equals(project) || current.getParticipantType() != groupType || current.getProjectMode() != dataSource;
    }

    /**
     * deletes the cached tabs
     */
    final void clearCache() {
        tabs = null;
    }

    @Override
    protected final AbstractView[][] getViewGroups() {
        // Built on demand, so view groups can be asked for before any refresh.
        initCache();
        return toViewGroups(tabs);
    }
}
