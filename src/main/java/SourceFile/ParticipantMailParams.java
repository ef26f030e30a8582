/*
 * Group of six text settings for participant mail templates, each defaulting to the name of a
 * MailTemplate. Its keys are registered once, when the static instance is created during class
 * initialization.
 */
package SourceFile;

public class ParticipantMailParams extends ParamGroup2 {
    public static final TextSetting2 partiMailAll = new TextSetting2("templatePartiMailAll", "E-Mail an alle bekannten Befragten", MailTemplate.knownInvitationNoSalutation.getName());
    public static final TextSetting2 partiMailNotAnswered = new TextSetting2("templatePartiMailAllNotAnswered", "Bekannte Befragte erinnern", MailTemplate.knownReminderNoSalutation.getName());
    public static final TextSetting2 partiMailAnswered = new TextSetting2("templatePartiMailAnswered", "Zugangsdaten an bekannte Befragte senden", MailTemplate.knownInvitationNoSalutation.getName());
    /**
     * This and the next two settings share one display label and differ only by key and by
     * position in params.
     */
    public static final TextSetting2 partiMailSent = new TextSetting2("templatePartiMailSent", "Zugangsdaten an bekannte Befragte senden", MailTemplate.knownInvitationNoSalutation.getName());
    public static final TextSetting2 partiMailNotSent = new TextSetting2("templatePartiMailNotSent", "Zugangsdaten an bekannte Befragte senden", MailTemplate.knownInvitationNoSalutation.getName());
    public static final TextSetting2 partiMailCustom = new TextSetting2("templatePartiMailCustom", "Zugangsdaten an bekannte Befragte senden", MailTemplate.knownInvitationNoSalutation.getName());

    /**
     * Must stay declared before instance. Static fields initialize in textual order, and the
     * constructor's registerParams reads this array through getParams.
     */
    private static final Setting2[] params = {
            partiMailAll, partiMailNotAnswered, partiMailAnswered, partiMailSent, partiMailNotSent, partiMailCustom
    };
    /**
     * The only instance that registers these keys. Building another one with the default
     * constructor would throw on the duplicate keys.
     */
    private static final ParticipantMailParams instance = new ParticipantMailParams();
    public static ParticipantMailParams getInstance() {
        return instance;
    }

    @Override public String getDescription() {
        return shortTitle();
    }

    @Override public String shortTitle() {
        return "Participant-Mail-Templates";
    }

    @Override
    public Setting2[] getParams() {
        return params;
    }
}
