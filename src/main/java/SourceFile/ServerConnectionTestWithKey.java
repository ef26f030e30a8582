/*
 * Connection test variant that passes the test request, with one fixed key-value pair added, into
 * URL building.
 */
package SourceFile;

import com.github.openjson.JSONObject;

class ServerConnectionTestWithKey extends ServerConnectionTest
{
	ServerConnectionTestWithKey(ConnectionTestTab connTestTab)
	{
		super(connTestTab);
	}

	@Override
	protected String resolveServerUrl(JSONObject testAction)
	{
		return super.resolveServerUrl(new JSONObject(testAction).put("somekey", "somevalue"));
	}
}
