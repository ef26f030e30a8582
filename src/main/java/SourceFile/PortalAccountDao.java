/*
 * Loads and inserts portal account rows for the RecordInserter base. loadById creates an account
 * with only its id set and lets refresh fill in the rest. buildInsert binds the columns of a
 * PortalAccount2, and the generic overrides cast their Object arguments to these types.
 */
package SourceFile;

class PortalAccountDao extends RecordInserter
{

	public PortalAccount loadById(final Integer key)
	{
		PortalAccount account = new PortalAccount();
		account.data.id = key;
		account.refresh();
		return account;
	}

	AbstractQuery buildInsert(final PortalAccount2 accountData)
	{
		AbstractQuery q = PortalAccount.database.prepare("INSERT INTO portalaccount (id,fachid,login,passwordrep," + "displayname,emailaddress,accounttype) VALUES (?,?,?,?,?,?,?)");
		q.setInt(2, accountData.fach.getId().intValue());
		q.setString(3, accountData.login);
		q.setString(4, accountData.passwordHash);
		q.setString(5, accountData.displayName);
		q.setString(6, accountData.emailAddress);
		q.setString(7, accountData.accountType.getKey());
		return q;
	}

	@Override
	String getTableName()
	{
		return "portalaccountseq";
	}

	@Override
	AbstractQuery createSelectStatement(final Area2 f)
	{
		throw new UnsupportedOperationException("use Fach#getPortalAccounts instead");
	}

	@Override
	AbstractQuery createInsertStatement(final Object d)
	{
		// Any argument that is not a PortalAccount2 throws ClassCastException.
		return buildInsert((PortalAccount2) d);
	}

	@Override
	public KeyedEntity get(final Object keyObj)
	{
		return loadById((Integer) keyObj);
	}
}
