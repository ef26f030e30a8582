/*
 * Builds the analysis perspective from three fixed pages, the default view arrays from GuiFactory
 * and five parameter groups, each wrapped as an AnalysisTab. CachedTabGroup caches the tab list.
 * Its base staleness check compares project, participant type and project mode. isStale adds one
 * more trigger for a rebuild: a change in whether the current database has a global token.
 */
package SourceFile;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * perspective holding the analysis tabs
 */
public class AnalysisTabGroup extends CachedTabGroup {
    private static final Logger LOGGER = Logger.getLogger(AnalysisTabGroup.class.getName());
    /**
     * Global-token result from the previous staleness check; meaningful only once initialized is
     * true.
     */
    private boolean perspectiveState;
    /**
     * False until the first isStale call, which records the token state and reports stale.
     */
    private boolean initialized;

    @Override
    public String getShortTitle() {
        return Messages.getString("questorpro.analysispersp.bt");
    }

    @Override
    public String getDescription() {
        return Messages.getString("questorpro.analysispersp.tt");
    }

    @Override
    public String getTitle() {
        return Messages.getString("questorpro.analysispersp.ti");
    }

    @Override
    public String getKey() {
        return "mp_auswertungen";
    }

    @Override
    protected List<? extends AbstractView[]> buildTabs(ParticipantType groupType) {
        List<AbstractView[]> list = new LinkedList<>();
        list.add(asViewArray(new GenerateEvaluationsPage()));
        list.add(asViewArray(new ResultLogosPage()));
        list.add(asViewArray(new WordTemplatePage()));
        list.add(GuiFactory.getDefaultEkes());
        list.add(createTab(EvalMode.getInstance(), "generally"));
        list.add(createTab(LecturerDetailReport.getInstance(), "detailauswertung"));
        list.add(createTab(WideDetailSettings.getInstance(), "gesamtauswertung"));
        list.add(createTab(FilteredSingleAnswerSettings.getInstance(), "filtered_single_answers"));
        list.add(createTab(IndicatorOverview.getInstance(), "indicator_overview"));
        return list;
    }

    /**
     * Wraps a parameter group in an AnalysisTab owned by this group; the title also serves as the
     * tab's icon name.
     */
    private AbstractView[] createTab(ParamGroup2 group, String title) {
        return asViewArray(new AnalysisTab(this, group, title));
    }

    @Override
    protected boolean isStale() {
        // On the first check the token state is recorded and true is returned, so the first
        // refresh clears and rebuilds the tabs that initCache has just built.
        if (!initialized) {
            perspectiveState = PasswordUtils.hasGlobalToken(Application.getDatabase());
            initialized = true;
            return true;
        }
        // The previous state is kept so that a token appearing or disappearing between two
        // refreshes (false then true, or the reverse) forces a rebuild even when the base checks
        // report no change.
        boolean previous = perspectiveState;
        perspectiveState = PasswordUtils.hasGlobalToken(Application.getDatabase());
        return super.isStale() || perspectiveState != previous;
    }

}
