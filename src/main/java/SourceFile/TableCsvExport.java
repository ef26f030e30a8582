/*
 * Exports a JTable's visible columns and rows as delimited text. If the model's exporter column is
 * audited, an audit entry is written first. The writer then opens in the configured encoding and
 * writes a header line of column names. Each cell uses the model's formatter for that column when
 * one exists. Without one, null and NaN or infinite floating values become empty, other Double and
 * Float values go through a DecimalFormat without grouping, and everything else uses toString.
 * setTable and setOutputFile must be called before execute.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JTable;

public class TableCsvExport extends ActionTask {

	private static final Logger LOGGER = Logger.getLogger(TableCsvExport.class.getName());
	private File outputFile;

	/**
	 * Quote and delimiter default to a double quote and a semicolon; setQuoteChar and setDelimiter
	 * replace them.
	 */
	private String quoteString = String.valueOf('"');
	private String delimiterString = String.valueOf(';');

	private DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Messages.getLocale2());
	private DecimalFormat formatter = new DecimalFormat();

	private JTable table;
	private ColumnTableModel<?> tableModel;

	@Override
	public void execute() throws DetailedException {

		if (tableModel instanceof AbstractDataTableModel) {
			final TableColumnDescriptor exporter = ((AbstractDataTableModel) tableModel).getExporter();
			if (exporter != null && AuditLog.isLogged(exporter.getColumnSpec())) {
				AuditLog.logEventWithContext(exporter.getColumnSpec(), Application.getUser(),
						Application.getProject(), Application.getDatabase(), exporter.getTitle(table));
			}
		}
		formatter.setDecimalFormatSymbols(symbols);
		formatter.setGroupingUsed(false);
		PrintWriter pw;
		try {
			final TextEncoding fromName = TextEncoding
					.fromName(Config.getSetting("tableview.export_csv_encoding"));

			String charsetName = fromName.getCharsetName();
			// An IOException while opening is logged and rethrown as a DetailedException, so
			// nothing is written.
			pw = new PrintWriter(outputFile, charsetName);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "writing table csv", e);
			throw new DetailedException("Konnte Datei nicht schreiben.", e);
		}

		fireProgress(1, "Tabellenexport", "Exportiere Tabelle");

		StringBuffer sb = new StringBuffer();
		final int columnCount = table.getColumnCount();
		for (int col = 0; col < columnCount; col++) {
			fireProgress(col, columnCount, 2, 5, "Tabellenexport", "Speichere Spaltennamen");
			if (col > 0)
				sb.append(delimiterString);
			// Column names are written without escapeField, so a name containing the delimiter is
			// not quoted.
			sb.append(table.getColumnName(col));
		}
		pw.println(sb.toString());

		int rowCount = table.getRowCount();
		for (int row = 0; row < rowCount; row++) {
			StringBuffer line = new StringBuffer();
			for (int col = 0; col < columnCount; col++) {
				// Progress counts cells row by row; in a three-column table, row 2 column 1 is
				// step 7 out of rowCount × 3.
				fireProgress(row * columnCount + col, rowCount * columnCount, 6, 98,
						"Tabellenexport", "Speichere Daten");
				if (col > 0)
					line.append(delimiterString);
				final Object value = table.getValueAt(row, col);
				final String s;
				// Values are read by view index, but formatters are looked up by model index,
				// because the user may have moved columns.
				final Formatter columnFormatter = tableModel.getFormatter(table.convertColumnIndexToModel(col));
				if (columnFormatter != null) {
					s = columnFormatter.format(value);
				} else if (value == null) {
					s = "";
				} else if (value instanceof Double || value instanceof Float) {
					if ((value instanceof Double
							&& (Double.isNaN((Double) value) || Double.isInfinite((Double) value)))
							|| (value instanceof Float
									&& (Float.isNaN((Float) value) || Float.isInfinite((Float) value)))) {
						s = "";
					} else {
						s = formatter.format(value);
					}
				} else {
					s = value.toString();
				}
				line.append(escapeField(s));
			}
			pw.println(line.toString());
		}
		pw.close();
	}

	/**
	 * CRLF, lone CR or LF, and the literal "[br]" become spaces. If the text then contains the
	 * quote or the delimiter, quotes are doubled and the field is wrapped, so a;"b" becomes
	 * "a;""b""".
	 */
	protected String escapeField(String s) {
		String s2 = s.replaceAll("\r\n", " ").replaceAll("[\r\n]", " ");
		s2 = s2.replaceAll(Pattern.quote("[br]"), " ");
		if (s2.contains(quoteString) || s2.contains(delimiterString)) {
			s2 = Stuff.replaceLiteral(s2, quoteString, quoteString + quoteString);
			s2 = quoteString + s2 + quoteString;
		}
		return s2;
	}

	public void setQuoteChar(char c) {
		quoteString = String.valueOf(c);
	}

	public void setDelimiter(char c) {
		delimiterString = String.valueOf(c);
	}

	/**
	 * The grouping separator is set to whichever of comma or period differs from the decimal
	 * separator, so the two never clash.
	 */
	public void setDecimalSeparator(char separator) {
		symbols.setDecimalSeparator(separator);
		if (separator == ',')
			symbols.setGroupingSeparator('.');
		else
			symbols.setGroupingSeparator(',');
	}

	public void setTable(JTable table, ColumnTableModel<?> tm) {
		this.table = table;
		tableModel = tm;
	}

	public void setOutputFile(File exportFile) {
		this.outputFile = exportFile;
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	public String getName() {
		return "Tabelle exportieren";
	}

}
