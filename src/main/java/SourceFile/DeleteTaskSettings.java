/*
 * JSON-backed settings of the deletion job, written by ReminderDeletionPanel and
 * DataDeletionJob.saveSettings and read by DataDeletionTask. The deletion time is stored as epoch
 * milliseconds and the scope as a DeletionScope code.
 */
package SourceFile;

import java.util.List;

public class DeleteTaskSettings extends JobConfig {

    public static DeleteTaskSettings fromJson(String s) {
        return JobConfigJson.fromJson2(DeleteTaskSettings.class, s);
    }

    public static String toJson(DeleteTaskSettings task) {
        return JobConfigJson.toJson2(task, DeleteTaskSettings.class);
    }

    public List<String> emails;

    public long deleteTime;

    public Integer reminderDays;

    /**
     * True once the reminder has been sent, or when it was switched off with 0 days.
     */
    public boolean reminderDisabled;

    public Integer scopeId;

}
