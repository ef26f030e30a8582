/*
 * JSON-backed job settings for token reminders: the selected course IDs and the mail-log flag,
 * which is true on a freshly constructed state.
 */
package SourceFile;

import java.util.List;

public class ReminderSendState extends JobConfig {

	public List<Integer> recipientIds;
	boolean checkboxSelected = true;

	public static ReminderSendState fromJson(String config) {
		return JobConfigJson.fromJson2(ReminderSendState.class, config);
	}

	public static String toJson(ReminderSendState data) {
		return JobConfigJson.toJson2(data, ReminderSendState.class);
	}
}
