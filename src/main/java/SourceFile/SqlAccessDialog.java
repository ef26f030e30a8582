/*
 * Dialog titled SQL Zugang that shows a SqlConsolePanel, created on the first createContent call
 * and returned again on later calls, so the same panel is shown each time.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;

public class SqlAccessDialog extends ZensusDialog
{
	private SqlConsolePanel accessPanel;

	public SqlAccessDialog()
	{
		super("SQL Zugang");
	}

	@Override
	public JComponent createContent()
	{
		if (accessPanel == null) {
			accessPanel = new SqlConsolePanel();
		}
		return accessPanel;
	}

	@Override
	public void onShow()
	{
	}

	@Override
	public boolean validateInput()
	{
		return true;
	}

	@Override
	public String createTitle()
	{
		return "SQL Zugang";
	}
}
