/*
 * Access type for API version 3, keyed "api3"; it swaps the bcrypt default for the HMAC_SHA1
 * setting.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public class ApiV3AccessType extends ApiAccessType
{
	ApiV3AccessType() {
	}

	@Override
	@NonNls
	public String getKey()
	{
		return "api3";
	}

	@Override
	public String getLabel()
	{
		return "API (Version 3)";
	}

	@Override
	public HashAlgorithm getHashAlgorithm()
	{
		return HashAlgorithm.HMAC_SHA1;
	}
}
