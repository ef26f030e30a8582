/*
 * Background task that downloads the fonts of the dialog's URL in the chosen format and reports
 * the outcome. FontFaceBuilder fills three lists with already existing, imported and failed fonts.
 * The finally block reports each non-empty list even when the download throws, and the font CSS is
 * rebuilt only when at least one font was imported.
 */
package SourceFile;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

class ImportGoogleFontsAction extends ActionTask
{
    final GoogleFontsImportDialog owner;

    ImportGoogleFontsAction(GoogleFontsImportDialog _owner)
    {
        owner = _owner;
    }

    @Override
    @SneakyThrows
    public void execute()
    {
        List<String> alreadyExistingFonts = new LinkedList<>();
        List<String> successfullyImportedFonts = new LinkedList<>();
        List<String> failedFonts = new LinkedList<>();
        
        try
        {
        	// The three lists are filled in place by this call, so any entries added before a
        	// failure are still reported.
        	FontFaceBuilder.downloadFontFiles(new URL(owner.urlField.getText()), (FontFormat) owner.formatBox.getSelectedItem(), alreadyExistingFonts, successfullyImportedFonts, failedFonts);
        }
        catch (IOException ioe)
        {
            // I/O failures become a DetailedException that carries only the original message.
            throw new DetailedException(ioe.getMessage());
        }
        finally
        {
            if (!alreadyExistingFonts.isEmpty())
            {
                SwingHelpers.showErrorDialog("Bereits existierende Schriften", "Bereits existierende Schriften, die nicht importiert wurden:\n\n"
                        + StringUtils.join(alreadyExistingFonts, "\n"));
            }

            if (!failedFonts.isEmpty())
            {
                SwingHelpers.showErrorDialog("Fehler beim Download von Schriften", "Folgende Schriften konnten nicht heruntergeladen und importiert werden:\n\n"
                        + StringUtils.join(failedFonts, "\n"));
            }

            if (!successfullyImportedFonts.isEmpty())
            {
                GuiFactory.showTitledDialog("Neu importierte Schriften", "Folgende Schriften wurden erfolgreich importiert:\n\n"
                        + StringUtils.join(successfullyImportedFonts, "\n"));
            
                // Rebuilt only after new fonts arrived; existing or failed entries alone leave the
                // CSS unchanged.
                FontFaceBuilder.rebuildFontCss();
            }
        }
    }

    @Override
    public String getName()
    {
        return "Google Fonts importieren";
    }

    @Override
    public DuplexMode progressDialogLevel()
    {
        return DuplexMode.INDETERM;
    }
}
