package SourceFile;

/**
 * Account page variant with isExtended returning true.
 */
public class ApiAccessEditor extends ApiAccountsPage
{
	@Override
	protected boolean isExtended()
	{
		return true;
	}
}
