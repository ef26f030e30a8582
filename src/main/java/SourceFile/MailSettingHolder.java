/*
 * Implemented by types that can hand out their MailSetting.
 */
package SourceFile;

public interface MailSettingHolder {
    MailSetting getMailSetting();
}
