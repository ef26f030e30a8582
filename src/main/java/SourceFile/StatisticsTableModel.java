/*
 * Base for the field statistics CSV exports: subclasses fill rows in their constructors, and this
 * base constructor first takes the file, separator and quote from the dialog's static widgets.
 */
package SourceFile;

import java.util.List;

abstract class StatisticsTableModel extends CsvExportTask2 {

    @Override
    public String getName() {
        return "Feldstatistik";
    }

    protected List<String[]> rows;

    StatisticsTableModel() {
        setFile(FieldStatisticsDialog.outputFileChooser.getSelectedFile());
        setSeparator(FieldStatisticsDialog.statsOptions.getColumnDelimiter());
        setQuote(FieldStatisticsDialog.statsOptions.getTextDelimiter());
    }

    @Override
    protected int getRowCount() {
        return rows.size();
    }

    @Override
    protected String[] getRow(final int rowIndex) {
        return rows.get(rowIndex);
    }

}
