/*
 * Deletes one portal account through the QuestionTask callbacks. createDeleteStatements prepares
 * the delete and also reads the account's fachid before the delete runs. afterDelete marks the
 * account not found, refreshes it, and then reloads the records of the remembered area.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class PortalAccountDeletion implements QuestionTask
{
	final PortalAccount fach;
	private Integer fachId;

	PortalAccountDeletion(final PortalAccount f)
	{
		fach = f;
	}

	@Override
	public boolean isUnsaved()
	{
		return fach.getId() == null;
	}

	@Override
	public boolean hasNoReferences(final Connection c)
	{
		// Always reports no blocking references, so deletion never stops at this check.
		return true;
	}

	@Override
	public PreparedStatement[] createDeleteStatements(final Connection c) throws SQLException
	{
		PreparedStatement deleteSt = c.prepareStatement("DELETE FROM portalaccount WHERE id=?");
		deleteSt.setInt(1, fach.getId());
		// Read at this point because the row and its fachid are gone once the delete statement has
		// run.
		fachId = selectFachId(c);
		return new PreparedStatement[]{deleteSt};
	}

	private Integer selectFachId(final Connection c) throws SQLException
	{
		try (PreparedStatement pstmt = c.prepareStatement("SELECT fachid FROM portalaccount WHERE id=?"))
		{
			pstmt.setInt(1, fach.getId());
			try (ResultSet rs3 = pstmt.executeQuery())
			{
				if (rs3.next())
				{
					return rs3.getInt(1);
				}
			}
		}
		return null;
	}

	@Override
	public void cleanUp(final Connection c) throws SQLException
	{
		fach.delete(c);
	}

	@Override
	public void afterDelete()
	{
		fach.onNotFound();
		fach.refresh();
		if (fachId != null)
		{
			Area2 f = Area2.getById(fachId);
			if (f.getNumber() != null)
				f.reloadRecords();
		}
	}
}
