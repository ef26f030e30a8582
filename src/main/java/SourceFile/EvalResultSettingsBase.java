/*
 * Base for report output settings. Public fields hold the target, the chosen formats and the CSV
 * options. File-name patterns are not kept in fields: each get or set goes through the
 * SettingsStore, with the session, key and section supplied by the subclass on every call.
 * Defaults are PDF output, ';' as the column separator and '"' as the quote character.
 */
package SourceFile;

import java.util.EnumSet;
import java.util.logging.Logger;

public abstract class EvalResultSettingsBase implements WizardModel {
	private static final Logger LOG = Logger.getLogger(EvalResultSettingsBase.class.getName());
	/** Verzeichnis, in das die Berichtsdateien geschrieben werden */
	public String fileNamePattern;
	/**
	 * Set to true by OutputSettingsPage.getAction when the PDF box is ticked.
	 */
	public boolean pdfSelected;
	/** Um welche Formate handelt es sich bei den erzeugten Datei(en)? */
	public EnumSet<ResultFormat> outputFormats = EnumSet.of(ResultFormat.PDF);
	/** Trennzeichen um Spalten in einer CSV-Datei */
	public char csvSeparator = ';';
	/** Zeichen für die Klammerung einzelner Elemente in einer CSV-Datei */
	public char csvQuote = '"';
	public char csvDecimal = CsvDelimiterPanel.DECIMAL_SEPARATOR_DEFAULT;
	/** Zeichensatz der CSV-Datei */
	public TextEncoding charset;
	public ResultFormat defaultFormat = ResultFormat.PDF;

	/**
	 * Store behind both file-name patterns, fixed at construction.
	 */
	private final SettingsStore context;

	EvalResultSettingsBase(SettingsStore context) {
		this.context = context;
	}

	public abstract boolean isPdfEnabled();
	public abstract boolean isCsvEnabled();
	public abstract boolean isWordEnabled();
	public abstract boolean isExcelEnabled();

	protected abstract Evaluation getSession();
	protected abstract String getFileNamePatternKey();
	protected abstract TextSetting2 getPatternSection();
	protected abstract String getChartPatternKey();
	protected abstract TextSetting2 getChartPatternSection();

	public void setFileNamePattern(String pattern) {
		context.setValue(getSession(), getFileNamePatternKey(), getPatternSection(), pattern);
	}

	public String getFileNamePattern() {
		return context.getValue(getSession(), getFileNamePatternKey(), getPatternSection());
	}

	/**
	 * The chart pattern uses its own key and section from the subclass, separate from the report
	 * file-name pattern.
	 */
	public void setChartFileNamePattern(String pattern) {
		context.setValue(getSession(), getChartPatternKey(), getChartPatternSection(), pattern);
	}

	public String getChartFileNamePattern() {
		return context.getValue(getSession(), getChartPatternKey(), getChartPatternSection());
	}
}
