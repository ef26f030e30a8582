/*
 * App settings perspective with a single AppSettingsPanel tab, cached by CachedTabGroup; refresh
 * synchronizes publishing state after the base refresh.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * tabs with the settings for publishing survey projects in the app
 */
public class AppSettingsTabGroup extends CachedTabGroup {
    private static final Logger LOGGER = Logger.getLogger(AppSettingsTabGroup.class.getName());

    @Override
    public String getShortTitle() {
        return "App";
    }

    @Override
    public String getDescription() {
        return "Einstellungen für die Veröffentlichung von Befragungsprojekten in der App";
    }

    @Override
    public String getTitle() {
        return "App-Einstellungen";
    }

    @Override
    public String getKey() {
        return "np_app";
    }

    @Override
    protected List<? extends AbstractView[]> buildTabs(ParticipantType groupType) {
        // groupType is ignored, so a rebuild after staleness yields the same single panel for
        // every participant type.
        ArrayList<AbstractView[]> list = new ArrayList<>();
        list.add(new AbstractView[] { new AppSettingsPanel() });
        return list;
    }

    @Override
    public void refresh() {
        // The synchronization runs on every refresh, whether or not the tabs were rebuilt.
        super.refresh();
        PublishingSync.sync();
    }

}
