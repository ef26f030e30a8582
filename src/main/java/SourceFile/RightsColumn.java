/*
 * String table column that shows each API account's call allowlist.
 */
package SourceFile;

class RightsColumn extends TableColumn2
{

	final ApiAccountList owner;

	RightsColumn(ApiAccountList apiAccountList)
	{
		owner = apiAccountList;
	}

	@Override
	public String getName3()
	{
		return "Rechte";
	}

	@Override
	protected Class<String> getType()
	{
		return String.class;
	}

	/**
	 * A missing or empty attribute gives NONE's text, and the marker __all__ gives ALL's text. Any
	 * other value is shown as it is, for example the test action name seeded for new accounts.
	 */
	public String getRightsText(int row)
	{
		PortalAccount acc = owner.getPortalAccount(row);
		String content = acc.getAttribute("api_call_allowlist");
		if (content == null || content.isEmpty())
			return ApiCallPermission.NONE.toString();

		if ("__all__".equals(content))
			return ApiCallPermission.ALL.toString();

		return content;
	}

	@Override
	public Object getValue(int row)
	{
		return getRightsText(row);
	}
}
