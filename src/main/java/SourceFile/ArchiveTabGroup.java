/*
 * Archive perspective with two tabs, a project archive view and a subarea archive panel, built the
 * same way for every participant type and cached by CachedTabGroup.
 */
package SourceFile;

import java.util.Arrays;
import java.util.List;

/**
 * tabs for archiving projects and subareas
 */
public class ArchiveTabGroup extends CachedTabGroup {

    @Override
    protected List<? extends AbstractView[]> buildTabs(ParticipantType groupType) {
        // Arrays.asList returns a fixed-size list; each element is a one-view tab array.
        return Arrays.asList(new AbstractView[] { new ProjectArchiveView() }, new AbstractView[] { new ArchiveSubareasPanel(true) });
    }

    @Override
    public String getShortTitle() {
        return "Archiv";
    }

    @Override
    public String getDescription() {
        return "Projekte und Teilbereiche archivieren";
    }

    @Override
    public String getTitle() {
        return "Archiv";
    }

    @Override
    public String getKey() {
        return "archive";
    }

}
