/*
 * Supplies CsvExportTask2 with one quoted row of pseudonym and push id per access token. setTokens
 * must be called before the export, because the row count reads the list.
 */
package SourceFile;

import java.util.List;

public class PushIdExporter extends CsvExportTask2 {

    private List<AccessToken> tokens;

    @Override
    public String getName() {
        return "Push-Ids exportieren";
    }

    @Override
    protected String[] getHeader() {
        return new String[]{"Pseudonym", "Push-ID"};
    }

    @Override
    protected int getRowCount() {
        return tokens.size();
    }

    @Override
    protected boolean isQuotedColumn(int column) {
        return true;
    }

    @Override
    protected String[] getRow(int row) {
        AccessToken at = tokens.get(row);
        // The pseudonym column holds the token text with its prefix removed by PasswordUtils.
        String pseudonym = PasswordUtils.stripPrefix(at.getTextrep());
        return new String[]{pseudonym, at.getPushId()};
    }

    public void setTokens(List<AccessToken> tokens) {
        this.tokens = tokens;
    }

}
