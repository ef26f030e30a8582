/*
 * Holds the two lecturer-sync flags and three field rules for one evaluation, read once at
 * construction. When StudIpSettings.isRefreshBetreuerEnabled() is false, every value is read for
 * Evaluation.getGlobal() instead, so all evaluations get identical settings.
 */
package SourceFile;

class EventRefreshSettings {
    boolean lecturerFlagEnabled;
    boolean allDozTogetherEnabled;
    EventNoticeMode descriptionRule;
    EventNoticeMode nameRule;
    EventNoticeMode emailRule;

    EventRefreshSettings(Evaluation key) {
        Evaluation target = StudIpSettings.isRefreshBetreuerEnabled() ? key : Evaluation.getGlobal();
        lecturerFlagEnabled = StudIpSettings.studIpRefreshDozwores.isEnabledFor(target);
        allDozTogetherEnabled = StudIpSettings.studIpRefreshAlldozwres.isEnabledFor(target);
        descriptionRule = StudIpSettings.studIpRefreshVaname.getModeFor(target);
        nameRule = StudIpSettings.studIpRefreshVanumber.getModeFor(target);
        emailRule = StudIpSettings.studIpRefreshParticount.getModeFor(target);
    }
}
