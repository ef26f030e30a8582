/*
 * Fills mail templates for a single participant, the one held by the owner MailRecipient2.
 * Placeholders are replaced with group, project and survey values and a pseudonym URL. Both
 * template hooks share one resolver, and sending marks the participant's mail as sent only when
 * the owner is pseudonymized.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class PseudonymUrlProvider extends ParticipantFormatter<Participant> {

    final MailRecipient2 owner;

    public PseudonymUrlProvider(MailRecipient2 owner) {
        this.owner = owner;
    }

    @Override
    public List<Participant> getItems() {
        // This always holds exactly one item, the owner's participant.
        return List.of(owner.participant);
    }

    public List<Participant> noRecipients() {
        return List.of();
    }

    @Override
    public String formatEmail(Participant participant) {
        return participant.getEmailAddress();
    }

    @Override
    public String fillRecipientTemplate(Participant participant, String placeholder) {
        return resolveUrl(participant, placeholder);
    }

    @Override
    public String fillTemplate(Participant participant, String placeholder) {
        return resolveUrl(participant, placeholder);
    }


    private String resolveUrl(Participant participant, String placeholder) {
        String result = SettingSupport.fillGroups(participant, owner.survey, placeholder);

        // The pseudonym is translated for the survey's portal and put in for the pseudonymurl key
        // before the project placeholders are filled.
        final String translatedPseudonym = PortalOptionsPage.translate(participant.getPseudonym(), owner.survey.getPortal());
        String link = SettingSupport.fillProject(Stuff.stringReplaceKeyValueObject(result, "pseudonymurl", translatedPseudonym), owner.survey);
        // Survey fields come from the participant's first selected survey; with no selected
        // survey, get(0) throws IndexOutOfBoundsException.
        if (owner.survey.getOptions().isSurveyBased()) {
            Course course = participant.getSelectedSurveys().get(0);
            link = SettingSupport.fillSurveyFields(course, participant, link);
        }
        return link;
    }

    @Override
    public void sendMail(Participant participant) {
        if (owner.pseudonymized) {
            participant.markEmailSent();
        }
    }


    @Override
    public void skipMail(Participant participant) {
    }
}
