/*
 * List action that disables coordination for the user in value and saves that user. check returns
 * a localized objection when the user is not a manager, or when the user is the logged-in user, so
 * nobody can withdraw their own rights; null means there is no objection.
 */
package SourceFile;

class WithdrawGlobalCoordAction extends ParameterizedAction
{

	@Override
	public String getDescription()
	{
		return Messages.getString("usereditor.withdrawglobal.tt");
	}

	@Override
	public void execute()
	{
		((User) value).disableCoordination();
        ((User) value).save();

	}
	
	@Override
	public String getName()
	{
		return Messages.getString("usereditor.withdrawglobal.ti");
	}
	
	@Override
	public String getImageIconName()
	{
		return "tb_withdraw_globalkoordination_rights";
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.DELAYED;
	}

	public String validateWithdraw(User kk)
	{
		if (!kk.isManager())
			return Messages.getString("userview.not.globalcoord.it");
		if (kk.equals(Application.getUser()))
			return Messages.getString("userview.cannot.withdraw.globalcoord.it");
		return null;
	}

	@Override
	public String check(Object item)
	{
		return validateWithdraw((User) item);
	}

}
