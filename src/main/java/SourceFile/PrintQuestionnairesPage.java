/*
 * Builds the print questionnaires tab group: a waves tab always, plus a tab for questioned people
 * when the participant type is pseudonymous or reports a known subtype.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class PrintQuestionnairesPage extends CachedTabGroup {
    @Override
    protected List<? extends AbstractView[]> buildTabs(ParticipantType pt) {
        // Capacity 2 matches the most tabs buildTabs can add.
        ArrayList<AbstractView[]> views = new ArrayList<>(2);
        views.add(new AbstractView[] {new WavesPage()});
        if (pt == ParticipantType.PSEUDONYMOUS || pt.isKnownSubtype()) {
            views.add(new AbstractView[] {new QuestionedPeoplePerspective()});
        }
        return views;
    }

    @Override
    public String getShortTitle() {
        return Messages.getString("questorpro.printquestionnairespersp.bt");
    }

    @Override
    public String getDescription() {
        return Messages.getString("questorpro.printquestionnairespersp.tt");
    }

    @Override
    public String getTitle() {
        return Messages.getString("questorpro.printquestionnairespersp.ti");
    }

    @Override
    public String getKey() {
        return "mp_drucken";
    }
}
