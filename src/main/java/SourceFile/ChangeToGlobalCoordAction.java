/*
 * List action that turns the user in value into a coordination account: it clears the
 * area-coordination flag, enables coordination and saves. check rejects users who are already
 * managers with a localized message; null means there is no objection.
 */
package SourceFile;

class ChangeToGlobalCoordAction extends ParameterizedAction
{

	@Override
	public String getDescription()
	{
		return getName();
	}

	@Override
	public void execute()
	{
		((User) value).setFachCoordination(false);
		((User) value).enableCoordination();
        ((User) value).save();

	}
	
	@Override
	public String getName()
	{
		return Messages.getString("userview.change.to.globalcoord.ti");
	}
	
	@Override
	public String getImageIconName()
	{
		return "tb_change_to_globalkoordination_account";
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.DELAYED;
	}

	public String validateChange(User kk)
	{
		if (kk.isManager())
			return Messages.getString("userview.cannot.already.globalcoord.it");
		return null;
	}

	@Override
	public String check(Object item)
	{
		return validateChange((User) item);
	}

}
