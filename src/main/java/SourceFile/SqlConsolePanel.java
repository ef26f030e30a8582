/*
 * Pressing Enter in the input runs its lines, one statement per non-empty line, over a JDBC
 * connection. That connection is opened lazily from Initializer's DBMS config and kept until
 * reload closes it. Non-query statements report their update count in the status label. Each
 * statement that succeeds goes into a history combo box capped at 100 items, counting the
 * 'History' placeholder.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.awt.Dimension;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

// Runs SQL typed by the user line by line; SELECT/EXPLAIN results are shown in the table
public class SqlConsolePanel extends AbstractView
{
	private static final Logger LOG = Logger.getLogger(SqlConsolePanel.class.getName());

	private Connection connection;
	private JComboBox historyBox;
	private JTextArea sqlInput;
	private JTable resultTable;
	JPanel panel;
	private JLabel statusLabel;
	/**
	 * True while the status label shows update results and false while the table holds query
	 * results; the table is enabled or disabled only when this mode changes.
	 */
	private boolean updateMode = true;

	public SqlConsolePanel()
	{
		initView();
	}

	@Override
	protected String isShowErrorDialog()
	{
		return "SQL CLI";
	}


	@Override
	protected JComponent createContent()
	{
		resultTable = new JTable();
		panel = new JPanel();
		statusLabel = new JLabel("", JLabel.CENTER);
		historyBox = new JComboBox<>(new Object[] { "History" });
		historyBox.addActionListener(event -> {
			Object selected = historyBox.getSelectedItem();
			// Index 0 is the 'History' placeholder, which never overwrites the input.
			if (selected != null && selected != "History")
			{
				sqlInput.setText(selected.toString());
			}
		});
		historyBox.setBorder(GuiFactory.createTitledBorder("History"));
		historyBox.setMinimumSize(new Dimension(80, 50));
		historyBox.setPreferredSize(new Dimension(80, 50));
		sqlInput = new JTextArea("", 7, 80);
		sqlInput.addKeyListener(new SqlKeyListener(this));
		sqlInput.setEditable(true);
		sqlInput.setLineWrap(true);
		sqlInput.setBorder(GuiFactory.createTitledBorder("SQL Eingabe"));
		JScrollPane inputPane = GuiFactory.createScrollPane(sqlInput);
		JScrollPane resultPane = GuiFactory.createScrollPane(resultTable);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(historyBox);
		panel.add(inputPane);
		panel.add(statusLabel);
		panel.add(resultPane);
		statusLabel.setEnabled(true);
		resultTable.setEnabled(false);
		updateMode = true;
		return panel;
	}

	void executeStatements()
	{
		// What is left of the input after the lines already run.
		String rest = sqlInput.getText();
		try
		{
			// Opened on the first run; failing to open it is caught like any statement error,
			// which leaves the stripped input in place.
			if (connection == null)
			{
				DatabaseConfig databaseConfig = Initializer.getDbmsConfig().getConfig();
				connection = DriverManager.getConnection(databaseConfig.getDatabase(), databaseConfig.toProperties());
			}

			// StringTokenizer treats a run of newlines as one delimiter, so empty lines yield no
			// statements.
			StringTokenizer tokenizer = new StringTokenizer(rest, "\n");
			while (tokenizer.hasMoreTokens())
			{
				String statement = tokenizer.nextToken();
				String upperStatement = statement.trim().toUpperCase();
				if (upperStatement.startsWith("SELECT") || upperStatement.startsWith("EXPLAIN"))
				{
					ResultSet resultSet = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery(statement);
					resultTable.setModel(new ResultSetTableModel(resultSet));
					if (updateMode)
					{
						statusLabel.setText("");
						resultTable.setEnabled(true);
						updateMode = false;
					}
					// The input is cleared after each success; on failure the catch block restores
					// the part not yet run.
					sqlInput.setText("");
				}
				else
				{
					int updateCount = connection.createStatement().executeUpdate(statement);
					if (!updateMode)
					{
						resultTable.setEnabled(false);
						statusLabel.setEnabled(true);
						updateMode = true;
					}
					statusLabel.setText(updateCount + " Zeilen verändert");
					sqlInput.setText("");
				}
				// On an SQLException the loop stops; the failing line and all after it are neither
				// run nor added to history, but stay in the input.
				addToHistory(statement);
				// Cuts rest after the first occurrence of this statement: for 'A\nB', running A
				// leaves '\nB', and if B then fails the input becomes 'B'.
				rest = rest.substring(rest.indexOf(statement) + statement.length());
			}
		}
		catch (SQLException e)
		{
			sqlInput.setText(rest.strip());
			LOG.log(Level.SEVERE, "while executing custom stmt", e);
			ErrorReporter.report(e);
			statusLabel.setText(e.getMessage());
		}
	}

	private void addToHistory(String statement)
	{
		int itemCount = historyBox.getItemCount();
		// At the cap, the oldest entry at index 1 is dropped so the placeholder at index 0 stays.
		if (itemCount == 100)
		{
			historyBox.removeItemAt(1);
			itemCount--;
		}
		// Appends at the end of the list.
		historyBox.insertItemAt(new HistoryEntry(this, statement), itemCount);
		historyBox.setSelectedIndex(itemCount);
	}

	@Override
	public String getFinishError()
	{
		return "Spezial";
	}

	@Override
	public String getTitleKey()
	{
		return "SQL";
	}

	@Override
	public String getAction()
	{
		return "Direkt SQL-Anweisungen eintippen";
	}

	@Override
	public void refresh()
	{

	}

	@Override
	public void reload()
	{
		// The reference is set to null so the next run opens a fresh connection; a failed close is
		// logged and the reference is dropped anyway.
		if (connection != null)
		{
			try
			{
				connection.close();
			}
			catch (SQLException e)
			{
				LOG.log(Level.SEVERE, "closing conn", e);
			}
			connection = null;
		}
	}

	@Override
	public String getIconName()
	{
		return "special";
	}

}
