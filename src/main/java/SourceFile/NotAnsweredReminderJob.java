/*
 * Job type that sends access passwords through the behaviour inherited from
 * AccessPasswordSendType, but only to participants selected by ParticipantSelection.NOT_ANSWERED,
 * with its own key, name, toolbar id and description.
 */
package SourceFile;

public class NotAnsweredReminderJob extends AccessPasswordSendType {
    @Override
    public String getKey() {
        return "send_reminder";
    }

    @Override
    public String getName() {
        return "Säumige erinnern";
    }

    @Override
    public String getToolbarId() {
        return "tb_send_reminder_mail";
    }

    @Override
    public String getDescription() {
        return "Versendet Zugangskennworte an alle Befragten, die den Fragebogen noch nicht beantwortet haben";
    }

    @Override
    ParticipantSelection getParticipantFilter() {
        return ParticipantSelection.NOT_ANSWERED;
    }
}
