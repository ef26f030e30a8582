/*
 * JSON holder for a portal status job config; parse fills portalStatus with the target status
 * order number.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

public class PortalStatusParams
{
	public int portalStatus;

	public static PortalStatusParams parse(String config)
	{
		return new Json().fromJson(PortalStatusParams.class, config);
	}
}
