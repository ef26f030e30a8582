/*
 * Dialog that imports a Google Fonts family from a CSS API URL and lets the user choose a
 * preferred font format. getErrorMessage first checks the URL prefix and then fetches the CSS
 * once, to prove the URL parses and can be read. getAction hands this dialog to
 * ImportGoogleFontsAction, which reads urlField and formatBox directly, so both fields stay
 * package-visible. check() accepts any input, because checkFormats returns null for every list.
 */
package SourceFile;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

public class GoogleFontsImportDialog extends DataDialog
{
    GenericTextField urlField;
    AutoSizeComboBox formatBox;

    public GoogleFontsImportDialog()
    {
        super("Google Fonts importieren");
    }

    @Override
    public String getName()
    {
        return "Google Fonts importieren";
    }

    @Override
    public String getActionText()
    {
        return "Google Fonts importieren";
    }

    @Override
    public String getSubtitle()
    {
        return "tb_import_google-fonts";
    }

    @Override
    public void doAction()
    {

    }

    @Override
    public JComponent createContent()
    {
        ScrollablePanel res = new ScrollablePanel(new LC().wrapAfter(2), new AC().align("right").gap().align("left"));

        res.add(GuiFactory.createLabel2("Google-Fonts:"));
        res.add(new GoogleFontsLinkField(this));
        
        res.add(GuiFactory.createLabel2("Wunsch-Format:"));
        formatBox = GuiFactory.createActionBox(null);
        // Enum values sort by declaration order, so the formats appear in reverse of how
        // FontFormat declares them.
        formatBox.setItemArray(StreamEx.of(FontFormat.values()).reverseSorted().toArray());
        res.add(formatBox, new CC().split(2));
        res.add(GuiFactory.createButton("Hilfe zum Wunsch-Format", "Hier können Sie ein Wunsch-Format angeben."
                + "<br/><br/>Wenn die in der URL konfigurierten Google-Fonts nicht in dem gewünschten Format vorliegen,"
                + " dann wird ein anderes tatsächlich vorliegendes Format heruntergeladen."
                + "<br/><br/>Wir empfehlen das WOFF2-Format, da ~97% der aktuell genutzten Browser dies unterstützt (laut https://caniuse.com/?search=woff2), und es das effizienteste Format ist."));
        
        res.add(GuiFactory.createLabel2("URL:"));
        urlField = GuiFactory.createSizedField(60, 500);
        res.add(urlField, new CC().split(2));
        res.add(GuiFactory.createButton("Hilfe zur URL", "Geben Sie hier die URL zum Download eines ausgewählten Google-Fonts an, den Sie importieren möchten:" +
                HtmlTags.bulletList("", List.of(
                        "Wählen Sie unter \"https://fonts.google.com\" eine Schriftfamilie aus (\"Selected Family\").",
                        "Kopieren Sie sich im Anzeigefeld \"Use on the Web\" den direkten Link zu der Schriftfamilie."))+
                "Beispiel-URL:<br/>\"https://fonts.googleapis.com/css2?family=Roboto+Condensed:wght@300&display=swap\""+
                "<br/><br/>Bestätigen Sie den Link mit Klick auf \"OK\"." +
                " Anschließend werden alle bei Google hinterlegten Schriften der ausgewählten Schriftfamilie heruntergeladen" +
                " und in Ihre Questor-Datenbank importiert."+
                "<br/><br/>Auf diese importierten Schriften wird Ihr Webserver in Zukunft direkt zugreifen, so dass" +
                " weitere Verbindungen zu einem Google-Server nicht nötig sind."));
        
        return res;
    }

    /**
     * Returns null for any list, so check never blocks the dialog.
     */
    @Nullable
    public String checkFormats(List<DocumentEntry> list)
    {
        return null;
    }

    @Override
    @Nullable
    public String getErrorMessage()
    {
        // The cheap prefix test runs first, so only URLs on the Google Fonts CSS host reach the
        // network request.
        if (!urlField.getText().startsWith("https://fonts.googleapis.com/"))
        {
            return "Die URL sollte mit \"https://fonts.googleapis.com/\" beginnen.";
        }
        
        try
        {
            // Fetches the CSS with TrueType only to validate the URL and its reachability; the
            // result is discarded, and the action later uses the format chosen in formatBox.
            FontFaceBuilder.fetchCss(new URL(urlField.getText()), FontFormat.TrueType);
        }
        catch (MalformedURLException mue)
        {
            return "Die URL ist syntaktisch nicht korrekt - prüfen Sie die Schreibweise.";
        }
        catch (IOException ioe)
        {
            return "Die URL ist konnte nicht abgefragt werden: " + ioe.getMessage();
        }
        
        return null;
    }

    @Override
    public ActionTask getAction()
    {
        return new ImportGoogleFontsAction(this);
    }

    @Override
    @Nullable
    public String check(Object _input)
    {
        // Unchecked cast of the input to a list of document entries.
        return checkFormats((List<DocumentEntry>) _input);
    }
}
