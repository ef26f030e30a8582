/*
 * Builds the online-settings tab group, with titles from message keys. The imprint tab appears
 * only when per-area imprints are allowed. The privacy policy and accessibility tabs always
 * appear. The API access tab appears only with the API feature.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

public class OnlineSettingsPage extends CachedTabGroup {

    @Override
    public String getShortTitle() {
        return Messages.getString("questorpro.portalpersp.bt", new Object[0]);
    }

    @Override
    public String getDescription() {
        return Messages.getString("questorpro.portalpersp.tt", new Object[0]);
    }

    @Override
    public String getTitle() {
        return Messages.getString("questorpro.portalpersp.tt", new Object[0]);
    }

    @Override
    public String getKey() {
        return "mp_online-einstellungen";
    }

    @Override
    protected List<? extends AbstractView[]> buildTabs(ParticipantType type) {
        List<AbstractView[]> sections = new ArrayList<>();
        // With neither feature allowed there are two tabs; with both there are four, imprint first
        // and API access last.
        if (Initializer.isFeatureAllowed(Feature.IMPRESSUM_PER_AREA_PROJECT)) {
            sections.add(new AbstractView[]{new ProjectImprint()});
        }
        sections.add(new AbstractView[]{new ProjectPrivacyPolicy()});
        sections.add(new AbstractView[]{new ProjectAccessibilityStatement()});
        if (Initializer.isFeatureAllowed(Feature.QUESTOR_API)) {
            sections.add(new AbstractView[]{new SubAreaApiAccessPanel()});
        }
        return sections;
    }
}
