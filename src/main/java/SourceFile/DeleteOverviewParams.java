/*
 * JSON-backed parameters for the deletion-overview job, adding recipients and preview days to
 * JobConfig; parse and serialize go through JobConfigJson.
 */
package SourceFile;

import java.util.List;

public class DeleteOverviewParams extends JobConfig
{
	List<String> recipients;
	Integer days;

	public static DeleteOverviewParams parse(String config)
	{
		return JobConfigJson.fromJson2(DeleteOverviewParams.class, config);
	}

	static String serialize(DeleteOverviewParams from)
	{
		return JobConfigJson.toJson2(from, DeleteOverviewParams.class);
	}
}
