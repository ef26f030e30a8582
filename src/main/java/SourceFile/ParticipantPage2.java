/*
 * Builds the participant tab group, whose labels and tabs depend on the participant type of the
 * current database. buildTabs records the main list view or the mail log view in fields that
 * getFallbackView later returns. The first refresh is held back until email sending has been
 * started and calls back.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParticipantPage2 extends CachedTabGroup {

    private MailLogPage emailLogPanel;

    /**
     * Set by buildTabs for every type except anonymous without groups: a group view for anonymous
     * groups, a participant view otherwise.
     */
    private BasePanel<Participant> participantList;

    /**
     * Stays true until the callback passed to Participant.startEmailSending runs; refresh uses it
     * to decide whether to start sending first.
     */
    private boolean firstLoad = true;

    public ParticipantPage2() {
        super();
    }

    @Override
    public String getShortTitle() {
        if (Application.getDatabase().getParticipantType() == ParticipantType.ANONYMOUS_GROUPS) {
            return Messages.getString("questorpro.participantgrouppersp.bt");
        } else {
            return Messages.getString("questorpro.participantpersp.bt");
        }
    }

    @Override
    public String getDescription() {
        if (Application.getDatabase().getParticipantType() == ParticipantType.ANONYMOUS_GROUPS) {
            return Messages.getString("questorpro.participantgrouppersp.tt");
        } else {
            return Messages.getString("questorpro.participantpersp.tt");
        }
    }

    @Override
    public String getTitle() {
        if (Application.getDatabase().getParticipantType() == ParticipantType.ANONYMOUS_GROUPS) {
            return Messages.getString("questorpro.participantgrouppersp.ti");
        } else {
            return Messages.getString("questorpro.participantpersp.ti");
        }
    }

    @Override
    public String getKey() {
        return "mp_befragte";
    }

    @Override
    protected List<? extends AbstractView[]> buildTabs(ParticipantType pt) {
        // The tabs are chosen from the database's participant type; the pt argument is not
        // consulted.
        Evaluation db = Application.getDatabase();

        // Anonymous surveys without groups get either a single mail log tab or no tabs at all.
        if (db.getParticipantType() == ParticipantType.ANONYMOUS_NOGROUPS) {
            if (Initializer.isAreaFeatureAllowed(Feature.TOKEN_MAIL_LOG)) {
                emailLogPanel = new MailLogPage();
                return Collections.singletonList(
                        new AbstractView[]{emailLogPanel});
            }
            return Collections.emptyList();
        } else {
            List<AbstractView[]> views = new ArrayList<>();

            // participantList also serves as the fallback view
            if (db.getParticipantType() == ParticipantType.ANONYMOUS_GROUPS) {
                participantList = new GroupsPerspective();
            } else {
                participantList = new ParticipantView();
            }

            views.add(new AbstractView[]{participantList});

            views.add(new AbstractView[]{new ParticipantColumnEditView()});

            if (isEmailPerspectiveEnabled()) {
                views.add(new AbstractView[]{
                        new EmailPerspective(),
                });
            }
            if (db.getParticipantType() != ParticipantType.ANONYMOUS_GROUPS) {
                views.add(new AbstractView[]{new ParticipantArchiveView()});
            }

            return views;
        }
    }

    /**
     * Requires both the online portal feature and a participant type that reports a known subtype;
     * if either is missing the result is false.
     */
    protected boolean isEmailPerspectiveEnabled() {
        if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            return false;
        }

        Evaluation db = Application.getDatabase();

        return db.getParticipantType().isKnownSubtype();
    }

    @Override
    protected AbstractView getFallbackView() {
        // The list view wins over the mail log when both fields are set; the result is null when
        // buildTabs assigned neither.
        if (participantList != null) {
            return participantList;
        } else if (emailLogPanel != null) {
            return emailLogPanel;
        } else {
            return null;
        }
    }

    @Override
    public void refresh() {
        Evaluation db = Application.getDatabase();
        // On the first call nothing is refreshed directly: the callback clears firstLoad and calls
        // refresh again, which then reaches super.refresh.
        if(firstLoad) {
            Participant.startEmailSending(db, () -> {
                this.firstLoad = false;
                this.refresh();
            });
        } else {
            super.refresh();
        }
    }

    @Override
    public String getSubtitle() {
        Evaluation db = Application.getDatabase();

        // Only this type gets a subtitle: without the mail log feature a fixed marker string is
        // returned, and an empty or blocked log yields the empty-log message; every other case
        // returns null.
        if (db.getParticipantType() == ParticipantType.ANONYMOUS_NOGROUPS) {
            if (!Initializer.isAreaFeatureAllowed(Feature.TOKEN_MAIL_LOG)) {
                return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
            }
            if (db.getEmailLogEntries().isEmpty()) {
                return Messages.getString("questorpro.participantpersp.er.emaillogempty");
            } else if (db.isEmailLogBlocked()) {
                return Messages.getString("questorpro.participantpersp.er.emaillogempty");
            }
        }

        return null;
    }
}
