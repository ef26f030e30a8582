/*
 * Summary step that renders the token count, the chosen method and, when a file was picked, its
 * absolute path as rows of an HTML table.
 */
package SourceFile;

public class TokenResultStep extends AbstractSummaryStep<TokenWizardData>
{

    @Override
    public String getSummaryText() {
        StringBuffer sb = new StringBuffer();

        sb.append("<html>");

        sb.append("<table>");
        appendRow(sb, Messages.getString("tokenpreview.count"), data.count);
        appendRow(sb, "Verfahren", data.type);
        // The filename row is left out entirely when no file has been chosen.
        if (data.file != null)
            appendRow(sb, "Dateiname", data.file.getAbsolutePath());
        sb.append("</table>");


        sb.append("</html>");
        return sb.toString();
    }

}
