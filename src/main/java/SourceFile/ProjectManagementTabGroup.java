/*
 * Project management perspective with a single SpecialProjectsView tab, built the same way for
 * every participant type and cached by CachedTabGroup.
 */
package SourceFile;

import java.util.Collections;
import java.util.List;

/**
 * tab group for managing projects
 */
public class ProjectManagementTabGroup extends CachedTabGroup {

    @Override
    protected List<? extends AbstractView[]> buildTabs(ParticipantType groupType) {
        return Collections.singletonList(new AbstractView[] { new SpecialProjectsView() });
    }

    @Override
    public String getShortTitle() {
        return "Projekte";
    }

    @Override
    public String getDescription() {
        // The description reuses the title text.
        return getTitle();
    }

    @Override
    public String getTitle() {
        return "Projekte verwalten";
    }

    @Override
    public String getKey() {
        return "np_projektverwaltung";
    }

}
