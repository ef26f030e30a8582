/*
 * Exports one course's own questionnaire as a zip chosen by the user: each additional question
 * catalog as XML, the paper questionnaire description and the stored questionnaire PDF are written
 * into a temporary directory, which is then zipped and deleted. Each step turns its failure into a
 * DetailedException with its own message, and progress is reported at 10, 50 and 70 percent. The
 * selection must be exactly one course whose default-language record is of the custom type.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Exportiert die Fragebogen-Dateien des besonderen Fragebogens 
 * in eine komprimierte Datei.
 *
 */
public class ExportQuestionnaireAction
   extends ParameterizedAction {
   private static final Logger LOGGER =
      Logger.getLogger (ExportQuestionnaireAction.class.getName ());
   private Language language;
   private ScanInputFileSetting fileChooser;
   private CatalogXmlExport catalogExporter;
   private PaperQuestionnaireDescriptionExporter paperXmlExporter;
   private ReprintQuestionnaireAction pdfExporter;

   public ExportQuestionnaireAction () {
      fileChooser =
         new ScanInputFileSetting (FileDialogMode.SAVE_FILE, "zip", (String)null); //$NON-NLS-1$
      catalogExporter = new CatalogXmlExport ();
      paperXmlExporter = new PaperQuestionnaireDescriptionExporter ();
      pdfExporter = new ReprintQuestionnaireAction ();
   }

   @Override
   public String getDescription () {
      return "Exportiert einen eigenen Fragebogen";
   }

   @Override
   public void execute () throws DataException {
      Course q = ((List<Course>)value).get (0);
      Language lang = null;
      // An explicitly set language wins; otherwise the course's first language is exported.
      if (language != null) lang = language;
      else lang = q.getLanguages ().get (0);

      fileChooser.setDefaultName (Stuff.toFileName (q.getName15 ()));
      fileChooser.choose ();
      // A cancelled file dialog ends the export quietly; a confirmed dialog without a file is an
      // error.
      if (fileChooser.isCancelled ()) return;
      File save = fileChooser.getSelectedFile ();
      if (save == null) throw new DetailedException ("Keine Datei gewählt");

      File zipRoot = null;
      // The finally block removes the temporary directory on success and on every failure below.
      try {
         try {
            zipRoot = TempFiles.createTempDir ("udqimport"); //$NON-NLS-1$
         } catch (IOException e) {
            throw new DetailedException (
               "Konnte temporäres Verzeichnis nicht anlegen");
         }
         fireProgress (10, "Exportiere Fragenkataloge",
            "Exportiere Fragenkataloge");
         int index = 0;
         // Catalog files are numbered from zero in the order returned, for example catalog_0.xml
         // and catalog_1.xml; the same exporter is reconfigured for each catalog.
         for (FragenkatalogQuestionCatalog c : q.getAdditionalGroups ()) {
            catalogExporter.setOutputFile (
               new File (zipRoot, "catalog_" + (index++) + ".xml")); 
            catalogExporter.setCatalog (c);
            try {
               catalogExporter.preExecute ();
               catalogExporter.execute ();
            } catch (DataException e) {
               throw new DetailedException (
                  "Konnte Fragenkatalog nicht exportieren");
            }
         }
         fireProgress (50, "Exportiere Fragebogenbeschreibung",
            "Exportiere Fragebogenbeschreibung");
         // The description is written for the chosen language only.
         paperXmlExporter.configure (Collections.singletonList (q), zipRoot,
            "paperxml", lang);  //$NON-NLS-1$
         try {
            paperXmlExporter.preExecute ();
            paperXmlExporter.execute ();
         } catch (ImportException e) {
            throw new DetailedException (
               "Konnte Fragebogenbeschreibung nicht exportieren");
         }
         fireProgress (70, "Exportiere Fragebogen", "Exportiere Fragebogen");
         AnswerDao store =
            AnswerDao.loadFromDB2 (q.getLanguageId (lang));
         // The PDF keeps its stored file name inside the archive.
         File pdf = store.getPdf ();
         try {
            Stuff.copyFile (pdf, new File (zipRoot, pdf.getName ()));
         } catch (IOException e1) {
            throw new DetailedException (
               "Konnte Fragebogen nicht exportieren");
         }

         try {
            // Everything in the temporary directory is zipped; a null listing is turned into an
            // IOException so it gets the packing message too.
            File[] files = zipRoot.listFiles ();
            if (files == null) throw new IOException ();
            ZipUtil.zipFiles (save, files, null);
         } catch (IOException e) {
            throw new DetailedException ("Fehler beim Packen der Datei.", e); //$NON-NLS-1$

         }

      } finally {
         TempFiles.deleteTempDir (zipRoot);
      }
   }

   @Override
   public String getName () {
      return "Eigenen Fragebogen exportieren"; //$NON-NLS-1$
   }

   @Override
   public String getImageIconName () {
      return "tb_export";
   }

   @Override
   public DuplexMode progressDialogLevel () {
      return DuplexMode.SINGLE;
   }

   /**
    * Setzt die Sprache
    * @param l Sprache des Fragebogens
    */
   public void setLanguage (Language l) {
      language = l;
   }

   /**
    * Returns null only for exactly one course that has results and whose record for the default
    * language, not the chosen one, is of the custom type; each other case returns its own message.
    */
   public String validateSelection (List<Course> selected) {
      if (selected.isEmpty ()) {
         return "Nichts gewählt."; //$NON-NLS-1$
      } else if (selected.size () > 1) {
         return MessageFormat.format (
            "Es kann nur für eine {0} gleichzeitig exportiert werden.", Course //$NON-NLS-1$
               .getTermName ());
      } else {
         Course q = selected.get (0);
         if (!q.hasResults ())
            return MessageFormat
               .format ("Für diese {0} wurde noch kein Fragebogen erzeugt.", Course.getTermName ()); //$NON-NLS-1$
         else if (AnswerDao
            .loadFromDB2 (q.getLanguageId (Language.getDefaultLanguage ()))
            .getType () != QuestionnaireMode.TYPE_CUSTOM)
            return MessageFormat
               .format ("Für diese {0} wurde kein eigener Fragebogen erzeugt.", Course.getTermName ()); //$NON-NLS-1$
      }
      return null;
   }

   @Override
   public String check (Object o) {
      return validateSelection ((List<Course>)o);
   }

}
