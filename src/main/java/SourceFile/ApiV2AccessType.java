/*
 * Access type for API version 2, keyed "api"; it swaps the bcrypt default for the HMAC_MD5
 * setting.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public class ApiV2AccessType extends ApiAccessType
{
	ApiV2AccessType() {
	}

	@Override
	@NonNls
	public String getKey()
	{
		return "api";
	}

	@Override
	public String getLabel()
	{
		return "API (Version 2)";
	}

	@Override
	public HashAlgorithm getHashAlgorithm()
	{
		return HashAlgorithm.HMAC_MD5;
	}
}
