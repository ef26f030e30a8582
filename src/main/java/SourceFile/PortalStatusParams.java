package SourceFile;

public class PortalStatusParams
{
	public int portalStatus;

	public static PortalStatusParams parse(String config)
	{
		// Parsed from the job's JSON config; portalStatus is an order value for ConnectionState.
		return Json2.fromJson2(PortalStatusParams.class, config);
	}
}
