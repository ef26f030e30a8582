package SourceFile;

/**
 * Reminder variant of the access password mailing, limited to participants who have not answered
 * yet.
 */
public class NotAnsweredReminderJob extends AccessPasswordSendType {
    @Override
    public String getKey() {
        return "send_reminder";
    }

    @Override
    public String getDisplayName() {
        return "Säumige erinnern";
    }

    @Override
    public String getIconName() {
        return "tb_send_reminder_mail";
    }

    @Override
    public String getDescription() {
        return "Versendet Zugangskennworte an alle Befragten, die den Fragebogen noch nicht beantwortet haben";
    }

    @Override
    FieldScope getParticipantFilter() {
        return FieldScope.NOT_ANSWERED;
    }
}
