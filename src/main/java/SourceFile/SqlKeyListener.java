/*
 * Runs the console's statements when Enter is pressed in the SQL input; every other key is
 * ignored.
 */
package SourceFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SqlKeyListener extends KeyAdapter
{

	final SqlConsolePanel panel;

	SqlKeyListener(SqlConsolePanel sqlconsolepanel)
	{
		super();
		panel = sqlconsolepanel;
	}

	@Override
	public void keyPressed(KeyEvent keyevent)
	{
		if (keyevent.getKeyCode() == KeyEvent.VK_ENTER)
			panel.executeStatements();
	}
}
