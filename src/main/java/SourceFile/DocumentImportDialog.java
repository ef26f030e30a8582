/*
 * Imports a document file into the project under a name the user chooses. create takes the file
 * path from the model, derives the MIME type and rejects unsupported types and reserved logo
 * names. If the name already exists, it asks whether to replace the document. saveDocument then
 * either overwrites the existing entry's file, description and insert date, or creates a new entry
 * from a stream. Subclasses can pass their own panel through the protected constructor and change
 * the accepted types by overriding getDocumentType and getSupportedTypes.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.swing.JOptionPane;

import lombok.SneakyThrows;

public class DocumentImportDialog extends BaseCreateDialog<DocumentEntry, DocumentEditPanel> {

  /**
   * Package-visible so DocumentImportHelpDialog can show it. It is built once, at class
   * initialization, and includes the document extensions MimeTypes reports at that time.
   */
  static String HELP_TEXT =
      "Hier können Sie eigene Dokumente in die QuestorPro-Datenbank importieren, um sie später in eigenen HTML-Fragmenten zu benutzen."
      + "<br/><br/>Erlaubte Dokumentformate sind: " + HtmlTags.wrapBold(MimeTypes.getDocumentExtensions())
      + "<br/><br/>Im Feld " + HtmlTags.wrapBold("Name")
      + " muss ein eindeutiger Name für die Referenzierung des Dokuments vergeben werden. Standardmäßig wird bei Auswahl eines Dokuments hier dessen Dateiname (ohne Endung) eingetragen. Sollte ein Dokument gleichen Namens bereits existieren, so werden Sie beim Import gefragt, ob Sie das bestehende Dokument ersetzen möchten."
      + "<br/><br/>Die " + HtmlTags.wrapBold("Beschreibung") + " kann Ihnen später zum Beispiel dabei helfen, den Verwendungszweck des Dokuments leichter zu identifizieren. Das Feld kann aber auch leer bleiben." + "<br/><br/>Für die generierten &lt;a&gt; HTML-Tags wird die "
      + HtmlTags.wrapBold("Beschreibung") + " oder, falls nicht vorhanden der " + HtmlTags.wrapBold("Name")
      + " als Text verwendet, der im Browser angezeigt wird, falls das Dokument dort nicht angezeigt werden kann. "
      + "Sie können diese generierten HTML-Tags an der Einfügestelle natürlich auch stets von Hand anpassen."
      + "<br/><br/>Weitere Informationen zur Verwendung von Dokumenten im komplexen Layout erhalten Sie im "
      + HtmlTags.wrapBold("Leitfaden_IndividuellesDesignVonOnlineFrageboegen") + ".<br/><br/>"
      + "Im einfachen Layout können importierte Dokumente in der Sicht \"Grundeinstellungen\" in den Feldern \"Willkommensseite\", \"Prüfseitentext\" und \"Abschlusstext\" über den Knopf \"Link zu einem Web-Dokument einfügen\" eingebunden werden.";


  public DocumentImportDialog() {
    this("Neues Dokument in Datenbank importieren", createImportPanel());
  }

  protected DocumentImportDialog(String title, DocumentEditPanel panel) {
    super(title, panel);
  }


  private static DocumentEditPanel createImportPanel() {
    DocumentEditPanel dp = new DocumentImportHelpDialog(false, true);
    dp.setPreviewSize(new Dimension(400, 300));
    return dp;
  }

  @Override
  @SneakyThrows
  protected String create(ProgressReporter2 reporter) {
    File docFile = new File(model.stopTimer());
    String docType = getDocumentType(ScanInputFileSetting.getMimeType(docFile));

    // A null type means the MIME type is not a document type; the message lists the accepted
    // extensions.
    if (docType == null) {
      throw new DataException("Unbekannter Dokumententyp. Unterstützte Typen sind: " + getSupportedTypes());
    }

    if (DocumentEntry.isLogoName(model.getNameText())) {
      throw new DataException(model.getNameText()
                              + " ist ein reservierter Name. Bitte verwenden Sie einen anderen Namen");
    }

    if (DocumentEntry.exists(model.getNameText(), Application.getProject())) {
      // Swing's OK_OPTION and YES_OPTION share the same value, so only Yes replaces the document.
      // No, Cancel or closing the prompt returns the "ALREADY_HANDLED" marker instead of the name,
      // and nothing is saved.
      boolean replace = JOptionPane.showConfirmDialog(this,
          "Ein Dokument mit diesem Namen besteht bereits. Soll es ersetzt werden?")
                        == JOptionPane.OK_OPTION;
      if (replace) {
        saveDocument(docFile, docType, true);
      } else {
        return "ALREADY_HANDLED";
      }
    } else {
      saveDocument(docFile, docType, false);
    }
    return model.getNameText();
  }

  private void saveDocument(File docFile, String docType, boolean replace) throws DataException {
    String name  = model.getNameText();
    String description = model.getDescription();
    if (replace) {
      long date = model.getDate().getTime();
      DocumentEntry doc = DocumentEntry.loadDocument(name,
          Application.getProject());
      doc.saveFile(Language.CANONICAL_LANGUAGE, docFile, docType);
      // A blank description field keeps the stored text instead of erasing it.
      if (!Stuff.isBlank(description, true)) {
        doc.saveText(Language.CANONICAL_LANGUAGE, description);
      }
      doc.setInsertDate(date);
      doc.isClosed();
    } else {
      try {
        DocumentEntry.createFromStream(name, Application.getProject(), docType, new FileInputStream(docFile), docFile.length(), description);
      } catch (FileNotFoundException fnfe) {
        // A missing source file surfaces as a DataException, matching the other failures of
        // create.
        throw new DataException("Konnte Quelldatei nicht öffnen.", fnfe);
      }
    }
  }

  protected String getSupportedTypes() {
    return MimeTypes.getDocumentExtensions();
  }

  /**
   * Returns the MIME type unchanged when it is a document type. Null tells create that the type is
   * unsupported.
   */
  protected String getDocumentType(String mimeType) {
    return MimeTypes.isDocumentMimeType(mimeType) ? mimeType : null;
  }
}
