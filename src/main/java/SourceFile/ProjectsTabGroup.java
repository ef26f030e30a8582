/*
 * Project management perspective with two tabs, presettings and the projects view, built the same
 * way for every participant type and cached by CachedTabGroup.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * tab group for managing projects
 */
public class ProjectsTabGroup extends CachedTabGroup {

    @Override
    protected List<? extends AbstractView[]> buildTabs(ParticipantType groupType) {
        List<AbstractView[]> list = new ArrayList<>();
        list.add(new AbstractView[] { new PresettingsPanel() });
        list.add(new AbstractView[] { new ProjectsView() });
        return list;
    }

    @Override
    public String getShortTitle() {
        return "Projekte";
    }

    @Override
    public String getKey() {
        // Returns the same key as ProjectManagementTabGroup.
        return "np_projektverwaltung";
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
}
