/*
 * Settings for anonymous access-password jobs, stored as JSON through JobConfigJson. They hold the
 * target addresses (selectedAttributes), the addresses to skip, and whether sends are logged.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class AccessPasswordSettings extends JobConfig
{
	List<String> selectedAttributes;

	List<String> excludedAddresses;
	boolean logEnabled;

	public static AccessPasswordSettings deserialize(String json)
	{
		return JobConfigJson.fromJson2(AccessPasswordSettings.class, json);
	}

	public static String serialize(AccessPasswordSettings accessPasswordSettings1)
	{
		return JobConfigJson.toJson2(accessPasswordSettings1, AccessPasswordSettings.class);
	}

	public void setSelectedAttributes(List<String> toAddresses)
	{
		this.selectedAttributes = toAddresses;
	}

	public void setLogEnabled(boolean isSelected)
	{
		this.logEnabled = isSelected;
	}

	public List<String> filterExcluded(List<String> targets)
	{
		// Example: targets [a, b, c] with excluded [b] give [a, c]; without an excluded list every
		// target passes. The result is the unmodifiable list from Stream.toList.
		return targets.stream().filter(a -> excludedAddresses == null || !excludedAddresses.contains(a)).toList();
	}

	public void addExcluded(String address)
	{
		if (excludedAddresses == null)
		{
			excludedAddresses = new ArrayList<>();
		}

		excludedAddresses.add(address);
	}
}
