/*
 * Document import for web images: file choice is limited to web image extensions and MIME types,
 * and the settings panel shows an HTML help text next to a 400 by 300 preview.
 */
package SourceFile;

import java.awt.Dimension;

public class ImageImportDialog extends DocumentImportDialog {
    /**
     * Built once when the class loads, so the listed extensions are those MimeTypes reports at
     * that moment; ImageImportHelpDialog hands this text out as its help.
     */
    static String helpText = "Hier können Sie eigene Bilder in die QuestorPro-Datenbank importieren, um sie später in "
            + "eigenen HTML-Fragmenten zu benutzen."
            + "<br/><br/>"
            + "Erlaubte Bildformate sind: "
            + HtmlTags.wrapBold(MimeTypes.getWebImageExtensions())
            + "<br/><br/>"
            + "Im Feld " + HtmlTags.wrapBold("Name") + " muss ein eindeutiger Name für die Referenzierung "
            + "des Bildes vergeben werden. Standardmäßig wird bei Auswahl einer Bilddatei hier deren Dateiname "
            + "(ohne Endung) eingetragen. Sollte ein Bild gleichen Namens bereits existieren, so werden Sie beim "
            + "Import gefragt, ob Sie das bestehende Bild ersetzen möchten."
            + "<br/><br/>"
            + "Die " + HtmlTags.wrapBold("Beschreibung") + " kann Ihnen später zum Beispiel dabei helfen, "
            + "den Verwendungszweck des Bildes leichter zu identifizieren. Das Feld kann aber auch "
            + "leer bleiben."
            + "<br/><br/>"
            + "Für die generierten &lt;img&gt; HTML-Tags wird die " + HtmlTags.wrapBold("Beschreibung")
            + " oder, falls nicht vorhanden der " + HtmlTags.wrapBold("Name") + " als alternativer Text "
            + "verwendet, der im Browser angezeigt wird, falls das Bild dort nicht angezeigt "
            + "werden kann. Sie können diese generierten HTML-Tags an der Einfügestelle natürlich"
            + " auch stets von Hand anpassen."
            + "<br/><br/>"
            + "Weitere Informationen zur Verwendung von Bildern im komplexen Layout erhalten Sie "
            + "im " + HtmlTags.wrapBold("Leitfaden_IndividuellesDesignVonOnlineFrageboegen") + ".";

    public ImageImportDialog() {
        super("Bild in Datenbank importieren", createSettings());
    }

    private static DocumentEditPanel createSettings() {
        // The arguments go to the help panel's showDate as false and initialized as true.
        DocumentEditPanel settings = new ImageImportHelpDialog(false, true);
        settings.setPreviewSize(new Dimension(400, 300));
        return settings;
    }

    @Override
    protected String getSupportedTypes() {
        return MimeTypes.getWebImageExtensions();
    }

    @Override
    protected String getDocumentType(String mimeType) {
        // The MIME type passes through unchanged when it is a web image type and becomes null for
        // any other type.
        return MimeTypes.isWebImageMimeType(mimeType) ? mimeType : null;
    }
}
