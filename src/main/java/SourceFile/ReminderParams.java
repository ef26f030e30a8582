/*
 * JSON-backed parameters for the reminder job, adding warn days to JobConfig and converting
 * through JobConfigJson.
 */
package SourceFile;

public class ReminderParams extends JobConfig
{
	Integer days;

	public static ReminderParams parse(String config)
	{
		return JobConfigJson.fromJson2(ReminderParams.class, config);
	}

	static String serialize(ReminderParams from)
	{
		return JobConfigJson.toJson2(from, ReminderParams.class);
	}
}
