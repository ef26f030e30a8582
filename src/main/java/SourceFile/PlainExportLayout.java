/*
 * A QuotingCsvEscaper variant that turns off line breaks and quoting and returns text unchanged;
 * the export task argument is ignored.
 */
package SourceFile;

class PlainExportLayout extends QuotingCsvEscaper {
    PlainExportLayout(CsvExportTask csvExportTask) {
    }

    @Override
    protected boolean allowsBreaks() {
        return false;
    }

    @Override
    protected boolean isQuoting() {
        return false;
    }

    @Override
    protected String normalizeText(String s) {
        return s;
    }
}
